/*
 * Pairs a name with a record class; QueryManager registers these and finds them by
 * case-insensitive name.
 */
package zenlaza.queries;

public class Form {
    private String name = null;
    private Class recordType = null;

    public String getName() {
        return name;
    }

    public Class getRecordType() {
        return recordType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRecordType(Class clazz) {
        recordType = clazz;
    }
}

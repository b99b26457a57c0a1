/*
 * Describes a named search: a caption, an ordered column list, criteria strings and an allowNew
 * flag. Columns are appended with addColumn, and formatDataLine walks them in that order to turn
 * one record into a delimited text line by calling the record's getters reflectively.
 */
package zenlaza.queries;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class Query {
    private boolean allowNew;
    /**
     * Insertion order is the field order in formatDataLine output; getColumns returns this same
     * list, so changes made through it affect formatting.
     */
    private ArrayList<Column> columns = new ArrayList<Column>();
    private String caption;
    private String name;
    private String criteriaBase;
    private String criteriaSearch;
    private String nonAdminCriteria;

    public Query() {
        allowNew = false;
    }

    public void addColumn(String sourceName, String caption, int width) {
        Column col = new Column();
        col.setSourceName(sourceName);
        col.setCaption(caption);
        col.setWidth(width);
        columns.add(col);
    }

    /**
     * Begins with the record's getId() value, then for each column appends the separator and the
     * result of the public no-arg method named "get" + sourceName, with null written as an empty
     * string. Example: columns Name and City, separator ";", getId 7, getName "Smith", getCity
     * null give "7;Smith;". A missing getter throws NoSuchMethodException, and getId must not
     * return null since its result is converted with toString directly.
     */
    public String formatDataLine(Object obj, String separator) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        String ret = "";
        Class clazz = obj.getClass();
        Method mtd = clazz.getMethod("getId");
        ret = mtd.invoke(obj).toString();
        for (int i = 0; i < this.columns.size(); i++) {
            ret += separator;
            Column col = this.columns.get(i);
            String sourceName = col.getSourceName();
            // sourceName is used verbatim, so it must match the getter's capitalization, e.g.
            // "PostalCode" gives getPostalCode.
            String methodName = "get" + sourceName;
            mtd = clazz.getMethod(methodName);
            Object val = mtd.invoke(obj);
            if (val == null) val = "";
            ret += val.toString();
        }
        return ret;
    }

    public ArrayList<Column> getColumns() {
        return columns;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getCriteriaBase() {
        return criteriaBase;
    }

    public void setCriteriaBase(String criteriaBase) {
        this.criteriaBase = criteriaBase;
    }

    public String getCriteriaSearch() {
        return criteriaSearch;
    }

    public void setCriteriaSearch(String criteriaSearch) {
        this.criteriaSearch = criteriaSearch;
    }

    public boolean isAllowNew() {
        return allowNew;
    }

    public void setAllowNew(boolean allowNew) {
        this.allowNew = allowNew;
    }

    public String getNonAdminCriteria() {
        return nonAdminCriteria;
    }

    public void setNonAdminCriteria(String nonAdminCriteria) {
        this.nonAdminCriteria = nonAdminCriteria;
    }
}

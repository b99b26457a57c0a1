/*
 * Holds one result column's caption, the property name its value is read through, and a display
 * width, all unset (null, 0) until the setters run.
 */
package zenlaza.queries;

public class Column {
    private String caption = null;
    private String sourceName = null;
    /**
     * Stays 0 unless set; several columns registered in load get 0 explicitly.
     */
    private int width = 0;

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}

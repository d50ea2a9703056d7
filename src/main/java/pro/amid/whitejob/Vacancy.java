/*
 * Holds one vacancy item, built by GetContent and shown by VacancyAdapter.
 */
package pro.amid.whitejob;

public class Vacancy {

    /**
     * vac_source is a display label built from the link's host, not a URL. vac_link is the address
     * the row button opens, and desc may contain HTML markup that the adapter renders.
     */
    String title, vac_source, vac_link, desc;

    public Vacancy(String title, String vac_source, String vac_link, String desc) {

        this.title = title;
        this.vac_source = vac_source;
        this.vac_link = vac_link;
        this.desc = desc;

    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVac_source() {
        return vac_source;
    }

    public void setVac_source(String vac_source) {
        this.vac_source = vac_source;
    }

    public String getVac_link() {
        return vac_link;
    }

    public void setVac_link(String vac_link) {
        this.vac_link = vac_link;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

}

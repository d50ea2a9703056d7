package pro.amid.whitejob;

public class Vacancy {

    String title, vac_date, vac_link, desc;

    public Vacancy(String title, String vac_date, String vac_link, String desc) {

        this.title = title;
        this.vac_date = vac_date;
        this.vac_link = vac_link;
        this.desc = desc;

    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVac_date() {
        return vac_date;
    }

    public void setVac_date(String vac_date) {
        this.vac_date = vac_date;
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

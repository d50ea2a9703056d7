/*
 * Downloads an RSS feed as text in a given charset and turns its item elements into Vacancy
 * objects. getItems calls loadContent, so each getItems call makes a fresh request and parse.
 * Failures in either step are caught: loading returns what was read, and parsing returns the items
 * built before the error.
 */
package pro.amid.whitejob;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class GetContent {

    String rss_url;
    String rss_encoding;

    /**
     * params[0] is the feed URL and params[1] the charset name, such as "UTF-8".
     */
    public GetContent(String... params) {
        this.rss_url = params[0];
        this.rss_encoding = params[1];
    }

    // функция загрузки данных
    public String loadContent() {

        String out = "";

        // пробуем загрузить
        try {

            // параметры: ссылка и кодировка
            URL url = new URL(rss_url);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(url.openStream(), rss_encoding));
            String line;
            // readLine drops line endings, so the lines are joined with no separator.
            while ((line = bufferedReader.readLine()) != null) {
                out += line;
            }

            bufferedReader.close();
        } catch(Exception e) {

        }

        // After an exception this holds the text read so far, or "" if nothing was read.
        return out;

    }

    // функция парсера
    ArrayList getItems()
    {

        ArrayList<Vacancy> out = new ArrayList<Vacancy>();
        String content = loadContent();

        // парсим XML
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // Entity references are kept as nodes rather than replaced by their content.
            dbFactory.setExpandEntityReferences(false);
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            InputSource is = new InputSource(new StringReader(content));

            // Empty or malformed content makes parse throw, and the catch below turns that into an
            // empty list.
            Document doc = dBuilder.parse(is);

            doc.getDocumentElement().normalize();
            // Takes every item element in the document; for each one, the first link, title,
            // pubDate and description inside it are read.
            NodeList nList = doc.getElementsByTagName("item");
            for (int temp = 0; temp < nList.getLength(); temp++) {
                Node nNode = nList.item(temp);
                if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element eElement = (Element) nNode;

                    // определяем источник
                    URL link_location = new URL(eElement.getElementsByTagName("link").item(0).getTextContent());
                    // The host of the item's link is stored in the Vacancy as "Вакансия с сайта"
                    // followed by that host.
                    String source = link_location.getHost();

                    // все полученное пихаем в общий массив
                    String rss_title = eElement.getElementsByTagName("title").item(0).getTextContent();
                    String rss_date = eElement.getElementsByTagName("pubDate").item(0).getTextContent();
                    String rss_link = eElement.getElementsByTagName("link").item(0).getTextContent();
                    String rss_desc = eElement.getElementsByTagName("description").item(0).getTextContent();
                    Vacancy vacancy = new Vacancy(rss_title, "Вакансия с сайта " + source, rss_link, rss_desc);
                    out.add(vacancy);
                }
            }
        } catch (Exception e) {

        }

        return out;
    }

}

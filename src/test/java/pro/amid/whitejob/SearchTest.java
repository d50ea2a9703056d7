/*
 * These tests run whole searches against a local feed server, which runs as a separate process for
 * the whole class. search fills the form, opens DataActivity with the intent the form sent, and
 * then pumps the main looper until loading ends. The tests check the found count in the title, the
 * list rows and their link intents, the saved form, the return to the form on an empty vacancy,
 * and GetContent's parsing on its own.
 */
package pro.amid.whitejob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The job sites are answered by stubs/feeds/FeedServer.java, which the JVM reaches through its proxy settings (pom.xml).
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * One server process is shared by all tests in the class and is destroyed after the last one.
     */
    static Process feeds;

    @BeforeClass
    public static void startFeeds() throws Exception {
        // The same Java runtime runs the server source file, with the path taken relative to the
        // working folder. The server listens on the port named by http.proxyPort, which is where
        // this JVM's HTTP traffic goes.
        feeds = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/feeds/FeedServer.java",
                System.getProperty("http.proxyPort")).redirectErrorStream(true).start();
        // Waiting for the server's first output line keeps tests from connecting before it
        // listens. Its error output is merged into the same stream.
        new BufferedReader(new InputStreamReader(feeds.getInputStream())).readLine();
    }

    @AfterClass
    public static void stopFeeds() {
        feeds.destroy();
    }

    @Before
    public void clearSavedValues() {
        new MainActivityTest().clearSavedValues();
    }

    // the search as a person makes it: the form, then DataActivity with the form's intent, until its task is done
    static DataActivity search(String vacancy, String city, boolean remember) throws Exception {
        MainActivity form = MainActivityTest.start();
        form.vacancyText.setText(vacancy);
        // The spinner is set by the city's position in its adapter rather than by a fixed index.
        form.cityList.setSelection(((ArrayAdapter<String>) form.cityList.getAdapter()).getPosition(city));
        form.memoryVac.setChecked(remember);
        form.memoryCity.setChecked(remember);
        form.searchButton.performClick();
        // DataActivity is built from the exact intent the form's click recorded.
        DataActivity data = Robolectric.buildActivity(DataActivity.class, shadowOf(form).getNextStartedActivity()).setup().get();
        // The loop allows at most 600 × 50 ms, which is 30 seconds. Each pass idles the main
        // looper so that posted results get delivered. It stops once progressBar is GONE, but
        // returns even if it never is.
        for (int i = 0; i < 600 && data.progressBar.getVisibility() != View.GONE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return data;
    }

    @Test
    public void searchListsVacanciesFromAllSitesAndSavesTheForm() throws Exception {
        DataActivity data = search("Java", "Самара", true);

        assertEquals(View.VISIBLE, data.mAdView.getVisibility());
        // Six feed items across the sites match Java in Самара.
        assertEquals("Найдено вакансий: 6", data.getSupportActionBar().getTitle());
        RecyclerView list = data.findViewById(R.id.my_recycler_view);
        assertEquals(View.VISIBLE, list.getVisibility());
        View first = list.getChildAt(0);
        assertEquals("Java-разработчик", ((TextView) first.findViewById(R.id.item_title)).getText().toString());
        // Surrounding whitespace in the rendered description is trimmed away.
        assertEquals("Backend на Java и Spring, офис в центре.", ((TextView) first.findViewById(R.id.item_desc)).getText().toString().trim());

        // The row's button opens its link with ACTION_VIEW. The server builds links from the data
        // row's index plus 1, so /vacancy/1 is the first row.
        first.findViewById(R.id.item_button).performClick();
        Intent view = shadowOf(data).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://samara.hh.ru/vacancy/1", view.getDataString());

        // search passed true for remember, so both boxes were checked and a fresh form shows the
        // saved values.
        MainActivity again = MainActivityTest.start();
        assertEquals("Java", again.vacancyText.getText().toString());
        assertEquals("Самара", again.cityList.getSelectedItem());
    }

    @Test
    public void searchWithoutMatchesSaysNothingFound() throws Exception {
        // No title contains Astronaut, so the empty result must also hide the progress bar.
        DataActivity data = search("Astronaut", "Москва", false);

        assertEquals("Вакансий не найдено", data.getSupportActionBar().getTitle());
        assertEquals(View.GONE, data.progressBar.getVisibility());
    }

    @Test
    public void searchTextWithSpacesAndCyrillicIsSentEncoded() throws Exception {
        // The space and the Cyrillic letters must reach the server URL-encoded. There they are
        // decoded and matched against titles as a lower-case substring, which yields one match.
        assertEquals("Найдено вакансий: 1", search("Программист Java", "Самара", false).getSupportActionBar().getTitle());
    }

    @Test
    public void emptyVacancyGoesBackToForm() {
        // The intent is built by hand, skipping the form's empty-field toast.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DataActivity.class)
                .putExtra("VACANCY", "").putExtra("CITY", "Самара");
        DataActivity data = Robolectric.buildActivity(DataActivity.class, intent).setup().get();

        Intent back = shadowOf(data).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // Because FLAG_ACTIVITY_CLEAR_TOP is set, the return reuses the form already below in the
        // stack.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void getContentReadsFeedItemsAndGivesNoneWhenSiteDoesNotAnswer() {
        // GetContent is called directly. City 678 with the query java matches one moikrug.ru row,
        // and the source text names the host.
        ArrayList<Vacancy> items = new GetContent("https://moikrug.ru/vacancies/rss?city_id=678&q=java", "UTF-8").getItems();
        assertEquals(1, items.size());
        assertEquals("Java developer", items.get(0).getTitle());
        assertEquals("Вакансия с сайта moikrug.ru", items.get(0).getVac_source());
        assertEquals("https://moikrug.ru/vacancy/11", items.get(0).getVac_link());

        // The server answers a host outside its site table with 502 and an empty body, and
        // GetContent gives an empty list instead of failing.
        assertEquals(0, new GetContent("http://rss.example.org/jobs?q=java", "UTF-8").getItems().size());
    }
}

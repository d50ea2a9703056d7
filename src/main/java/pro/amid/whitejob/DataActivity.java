/*
 * Shows the job vacancies found for a search term and city passed in by MainActivity. onCreate
 * reads the four extras and then either starts GetData or returns to MainActivity when the term or
 * city is empty. On a worker thread, GetData saves or clears the remembered values in Db and looks
 * up the city's code for each of five RSS feeds. It then gathers every feed's items through
 * GetContent. onPostExecute moves those items into vacs, the same list VacancyAdapter reads, and
 * switches the screen from the progress bar to the results.
 */
package pro.amid.whitejob;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class DataActivity extends AppCompatActivity {

    Intent intent;

    /**
     * This is the same list object given to VacancyAdapter, so items added here appear after
     * notifyDataSetChanged. It is changed only in onPostExecute.
     */
    ArrayList<Vacancy> vacs = new ArrayList<>();
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.Adapter adapter;
    AdView mAdView;
    ProgressBar progressBar;
    private String ex_vacancy;
    private String ex_city;
    private Boolean ex_chVac;
    private Boolean ex_chCity;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data);

        // реклама
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // The ad is requested now but stays invisible until onPostExecute shows it and hides the
        // progress bar.
        mAdView.setVisibility(View.INVISIBLE);

        // загрузчик
        progressBar = findViewById(R.id.progressBar);

        // тулбар
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("WhiteJob.ru");

        // рисуем лист
        recyclerView = findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new VacancyAdapter(vacs);
        recyclerView.setAdapter(adapter);
        // The list stays hidden unless at least one vacancy is found.
        recyclerView.setVisibility(View.INVISIBLE);

        // читаем переданные данные
        Bundle extract = getIntent().getExtras();
        this.ex_vacancy = extract.getString("VACANCY");
        this.ex_city = extract.getString("CITY");
        // getBoolean gives false for a missing key, which makes GetData clear the saved value.
        this.ex_chVac = extract.getBoolean("CHVAC");
        this.ex_chCity = extract.getBoolean("CHCITY");

        // проверяем наличие должности и города
        if (this.ex_vacancy.length() >= 1 && this.ex_city.length() >= 1) {
            new GetData().execute();
        } else {
            this.intent = new Intent(this, MainActivity.class);
            this.intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(this.intent);
        }
    }

    // основной асинк таск для получения данных
    class GetData extends AsyncTask {

        /**
         * Collects items on the worker thread; they are handed to vacs only in onPostExecute,
         * which runs on the main thread.
         */
        ArrayList<Vacancy> found = new ArrayList<>();

        @Override
        protected Object doInBackground(Object[] params) {

            // получаем данные с базы
            Db db = Db.getInstance(getApplicationContext());
            db.open();
            // With the checkbox ticked the term is stored; otherwise an empty string is written,
            // which MainActivity later reads as nothing saved.
            db.setDefaultValues(Db.db_save_vac, ex_chVac, ex_vacancy);
            db.setDefaultValues(Db.db_save_city, ex_chCity, ex_city);
            // Maps the keys HH, SU, RA, JOB and MK to this city's code for each feed. The database
            // can be closed right after, since the codes are already in the map.
            HashMap job_codes = db.getCityCodes(ex_city);
            db.close();

            // hh.ru
            try {
                // URLEncoder encodes a space as '+', while the other feeds use Uri.encode, which
                // gives %20. Its checked exception is why only this feed sits in a try.
                String ex_vacancy_hh = URLEncoder.encode(ex_vacancy, "UTF-8");
                GetContent get_hh = new GetContent(
                        "https://samara.hh.ru/search/vacancy/rss?text=" + ex_vacancy_hh + "&enable_snippets=true&clusters=true&area=" + job_codes.get("HH"),
                        "UTF-8");
                // getItems gives an empty list when a feed fails to load or parse, so that feed
                // adds nothing and the later feeds still run.
                if (get_hh.getItems().size() > 0) {
                    found.addAll(get_hh.getItems());
                }
            } catch (UnsupportedEncodingException e) {

            }

            // superjob.ru
            GetContent get_su = new GetContent(
                    "http://rss.superjob.ru/vacancy/search/?keywords[0][keys]=" + Uri.encode(ex_vacancy) + "&keywords[0][srws]=10&keywords[0][skwc]=and&exclude_words=&period=0&&place_of_work=0&t[0]=" + job_codes.get("SU") + "&&&&moveable=0&pay1=&pay2=&pay0=0&type_of_work=0&age=&pol=0&education=0&lng=0&lnlev=0&lang0=0&&drive0=0&agency=0&is_patched=&error_correct=0&fittingToResume=&fittingTownId=&moveableOrig=&sbmit=1",
                    "UTF-8");
            if (get_su.getItems().size() > 0) {
                found.addAll(get_su.getItems());
            }

            // rabota.ru
            GetContent get_ra = new GetContent(
                    "http://www.rabota.ru/v3_rssExport.html?w=" + Uri.encode(ex_vacancy) + "&wt=f&c=" + job_codes.get("RA") + "&ot=t&cu=2&p=14&d=desc&cs=t&fv=f&pt=1258405200&rc=3&new=1&t=1",
                    "UTF-8");
            if (get_ra.getItems().size() > 0) {
                found.addAll(get_ra.getItems());
            }

            // moskow.job.ru
            GetContent get_job = new GetContent(
                    "http://moskow.job.ru/seeker/rss/jobs.aspx?q=" + Uri.encode(ex_vacancy) + "&period=0&ja=1&rgnc=" + job_codes.get("JOB") + "&srch=1",
                    "UTF-8");
            if (get_job.getItems().size() > 0) {
                found.addAll(get_job.getItems());
            }

            // moikrug.ru
            GetContent get_mk = new GetContent(
                    "https://moikrug.ru/vacancies/rss?city_id=" + job_codes.get("MK") + "&currency=rur&currency_cd=0&page=1&per_page=25&q=" + Uri.encode(ex_vacancy) + "&salary_rur=0",
                    "UTF-8");
            if (get_mk.getItems().size() > 0) {
                found.addAll(get_mk.getItems());
            }

            // onPostExecute takes the results from found, not from this return value.
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {

            vacs.addAll(found);
            adapter.notifyDataSetChanged();

            mAdView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);

            String new_title = null;
            if (vacs.size() > 0) {
                // For example, 12 results across all feeds give the title "Найдено вакансий: 12".
                // With none, the title says no vacancies were found and the list stays hidden.
                new_title = "Найдено вакансий: " + vacs.size();
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                new_title = "Вакансий не найдено";
            }
            getSupportActionBar().setTitle(new_title);

        }
    }


}

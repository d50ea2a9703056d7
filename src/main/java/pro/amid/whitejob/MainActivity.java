/*
 * Search form that starts the lookup. onCreate opens Db, fills the city spinner, restores any
 * remembered term and city with their checkboxes ticked, then closes Db. The button sends the
 * term, the selected city and both checkbox states to DataActivity as the extras VACANCY, CITY,
 * CHVAC and CHCITY. DataActivity uses them to save or clear the remembered values.
 */
package pro.amid.whitejob;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.List;

public class MainActivity extends AppCompatActivity {

    Toolbar toolbar;
    EditText vacancyText;
    Spinner cityList;
    Button searchButton;
    CheckBox memoryVac;
    CheckBox memoryCity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // ищем элементы
        toolbar = findViewById(R.id.toolbar);
        vacancyText = findViewById(R.id.vacancyText);
        cityList = findViewById(R.id.cityList);
        memoryVac = findViewById(R.id.memoryVac);
        memoryCity = findViewById(R.id.memoryCity);
        searchButton = findViewById(R.id.searchButton);

        // тулбар
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("WhiteJob.ru");

        // рисуем spinner
        Db db = Db.getInstance(getApplicationContext());
        db.open();
        List<String> cities = db.getCities();
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, cities);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cityList.setAdapter(dataAdapter);

        // восстанавливаем поля
        String def_vac = db.getDefaultValue(db.db_save_vac);
        String def_city = db.getDefaultValue(db.db_save_city);

        // A saved term is restored only if it is non-empty and not "0". Restoring it also ticks
        // its checkbox, so the next search saves it again unless it is unticked.
        if (def_vac.length() > 0  && !def_vac.equalsIgnoreCase("0") ) {
            vacancyText.setText(def_vac);
            memoryVac.setChecked(true);
        }

        if (def_city.length() > 0) {
            // Selects the saved name's index in the adapter's list, which holds the same names
            // getCities returned.
            cityList.setSelection(dataAdapter.getPosition(def_city));
            memoryCity.setChecked(true);
        }

        // обработчик кнопки
        searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            // Only the term is checked here; the city always comes from the spinner selection.
            if (vacancyText.getText().length() < 1) {
                showToast(getString(R.string.toast_null));
            } else {
                Intent dataIntent = new Intent(MainActivity.this, DataActivity.class);
                dataIntent.putExtra("VACANCY", vacancyText.getText().toString());
                dataIntent.putExtra("CITY", cityList.getSelectedItem().toString());
                // These flags decide in DataActivity whether each value is saved or cleared.
                dataIntent.putExtra("CHVAC", memoryVac.isChecked());
                dataIntent.putExtra("CHCITY", memoryCity.isChecked());
                startActivity(dataIntent);
            }
            }
        });

        // Closed once the form is set up; the click handler needs no database access.
        db.close();

    }

    public void showToast(String txt) {
        // Shows a short message centred on the screen, using the application context.
        Toast toast = Toast.makeText(getApplicationContext(), txt, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}

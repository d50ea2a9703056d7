/*
 * These Robolectric tests cover the search form. Each test first resets the saved form values in
 * Db. It then builds a running MainActivity and checks four things: the title and city list, the
 * restoring of saved values, the toast for an empty vacancy, and the intent handed to
 * DataActivity. SearchTest reuses start and clearSavedValues.
 */
package pro.amid.whitejob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Adapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void clearSavedValues() {
        // Db is reached through the application context and must be opened before restoreDefault.
        // Without this reset, a vacancy or city saved by an earlier test would be restored into
        // the next form.
        Db db = Db.getInstance(RuntimeEnvironment.getApplication());
        db.open();
        db.restoreDefault();
        db.close();
    }

    static MainActivity start() {
        // setup carries the activity through create, start and resume, so the form is already
        // filled from Db when get returns it.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void startsWithTitleAndCitiesSortedFromDatabase() {
        MainActivity activity = start();

        assertEquals("WhiteJob.ru", activity.getSupportActionBar().getTitle());
        Adapter cities = activity.cityList.getAdapter();
        // The checks pin only the first and last of the five entries, at positions 0 and 4.
        assertEquals(5, cities.getCount());
        assertEquals("Екатеринбург", cities.getItem(0));
        assertEquals("Санкт-Петербург", cities.getItem(4));
        assertEquals("", activity.vacancyText.getText().toString());
        assertFalse(activity.memoryVac.isChecked() || activity.memoryCity.isChecked());
    }

    @Test
    public void savedValuesAreRestoredUntilRestoreDefault() {
        Db db = Db.getInstance(RuntimeEnvironment.getApplication());
        db.open();
        // Both the checkbox state and the text are stored before start, so the new activity finds
        // them.
        db.setDefaultValues(Db.db_save_vac, true, "Java");
        db.setDefaultValues(Db.db_save_city, true, "Самара");
        db.close();

        MainActivity activity = start();
        assertEquals("Java", activity.vacancyText.getText().toString());
        assertEquals("Самара", activity.cityList.getSelectedItem());
        assertTrue(activity.memoryVac.isChecked() && activity.memoryCity.isChecked());

        // The reopened Db is cleared again, and both stored texts read back as empty strings.
        db.open();
        db.restoreDefault();
        assertEquals("", db.getDefaultValue(Db.db_save_vac));
        assertEquals("", db.getDefaultValue(Db.db_save_city));
        db.close();
    }

    @Test
    public void emptyVacancyShowsToastAndStaysOnForm() {
        MainActivity activity = start();
        // With the vacancy field left empty, the click must show toast_null and start nothing.
        activity.searchButton.performClick();

        assertEquals(activity.getString(R.string.toast_null), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void filledFormStartsDataActivity() {
        MainActivity activity = start();
        activity.vacancyText.setText("Java");
        // Position 3 is Самара, as the CITY extra below confirms.
        activity.cityList.setSelection(3);
        activity.memoryCity.setChecked(true);
        activity.searchButton.performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DataActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Java", intent.getStringExtra("VACANCY"));
        assertEquals("Самара", intent.getStringExtra("CITY"));
        // The defaults are the opposite of the expected values, so an extra that is missing makes
        // these checks fail.
        assertFalse(intent.getBooleanExtra("CHVAC", true));
        assertTrue(intent.getBooleanExtra("CHCITY", false));
    }
}

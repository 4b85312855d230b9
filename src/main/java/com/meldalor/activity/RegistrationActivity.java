/*
 * Collects a new user's registration details, checks them, and starts a registration request from
 * them. Spinner listeners and a date-picker callback write the selected time zone, currency, sex
 * and birthdate into activity fields as the user changes them. The country field is matched
 * against a name-to-code map built from two resource arrays. On the register button the click
 * listener reads the text fields, gathers every validation failure into one error dialog, or else
 * fills a RegistrationRequestBody from the fields and runs a RegistrationTask with it.
 */
package com.meldalor.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import com.meldalor.R;
import com.meldalor.activity.core.MeldalorActivity;
import com.meldalor.model.RegistrationRequestBody;
import com.meldalor.task.RegistrationTask;
import com.meldalor.util.ErrorDialogUtil;
import com.meldalor.util.MenuUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class RegistrationActivity extends MeldalorActivity {

    /**
     * Dialog id shared by onBirthdateClick, which requests the dialog, and onCreateDialog, which
     * builds it.
     */
    public static final int BIRTHDATE_DIALOG = 123;

    /**
     * Display label to offset code, where the code is the GMT offset in hours times ten, e.g.
     * "(GMT +3.00)" maps to "30"; LinkedHashMap keeps insertion order, so the spinner lists zones
     * in this order.
     */
    private static final Map<String, String> timeZones = new LinkedHashMap<String, String>();

    /**
     * Display label to the numeric currency code sent in the request body; insertion order is the
     * spinner order.
     */
    private static final Map<String, String> currencies = new LinkedHashMap<String, String>();

    private EditText birthdateEdit;

    /**
     * Stays 0 until a date is picked, and the register handler uses that to decide whether to send
     * a birthdate.
     */
    private int birthdateYear;

    /**
     * Zero-based, as DatePicker reports it, so 0 is January.
     */
    private int birthdateMonth;

    private int birthDay;

    /**
     * Starts at the value of the first time-zone entry, the one the spinner shows first.
     */
    private String timeZone = "-120";

    /**
     * Starts at the value of the first currency entry, matching the spinner's first item.
     */
    private String currency = "1";

    /**
     * Index of the chosen item in R.array.sex, written by the spinner listener and sent as is; 0
     * until the user changes it.
     */
    private volatile int sex = 0;

    /**
     * Country name to numeric code, filled in onCreate and read back by the register handler.
     */
    private Map<String, Integer> countries = new HashMap<String, Integer>();

    /**
     * Stores the picked date before updateDisplay, because updateDisplay formats from these
     * fields.
     */
    private DatePickerDialog.OnDateSetListener birthdateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            birthdateYear = year;
            birthdateMonth = monthOfYear;
            birthDay = dayOfMonth;
            updateDisplay();
        }
    };

    static {
        timeZones.put("(GMT -12.00)", "-120");
        timeZones.put("(GMT -11.00)", "-110");
        timeZones.put("(GMT -10.00) Гавайи", "-100");
        timeZones.put("(GMT -9.00) Аляска", "-90");
        timeZones.put("(GMT -8.00) Лос-Анджелес", "-80");
        timeZones.put("(GMT -7.00) Денвер", "-70");
        timeZones.put("(GMT -6.00) Чикаго", "-60");
        timeZones.put("(GMT -5.00) Нью-Йорк", "-50");
        timeZones.put("(GMT -4.00) Сантьяго", "-40");
        timeZones.put("(GMT -3.00) Рио-де-Жанейро", "-30");
        timeZones.put("(GMT -2.00)", "-20");
        timeZones.put("(GMT -1.00)", "-10");
        timeZones.put("(GMT) Лондон, Дублин", "0");
        timeZones.put("(GMT +1.00) Париж, Рим, Берлин, Мадрид", "10");
        timeZones.put("(GMT +2.00) Хельсинки, Киев, Минск", "20");
        timeZones.put("(GMT +3.00) Москва, Волгоград", "30");
        timeZones.put("(GMT +4.00) Самара, Тбилиси", "40");
        timeZones.put("(GMT +5.00) Екатеринбург", "50");
        timeZones.put("(GMT +6.00) Новосибирск", "60");
        timeZones.put("(GMT +7.00) Красноярск", "70");
        timeZones.put("(GMT +8.00) Иркутск", "80");
        timeZones.put("(GMT +9.00) Якутск", "90");
        timeZones.put("(GMT +10.00) Владивосток", "100");
        timeZones.put("(GMT +11.00) Магадан", "110");
        timeZones.put("(GMT +12.00) Петропавловск-Камчатский", "120");

        currencies.put("Российский рубль", "1");
        currencies.put("Американский доллар", "2");
        currencies.put("Британский фунт", "4");
        currencies.put("Швейцарский франк", "5");
        currencies.put("Украинская гривна", "6");
        currencies.put("Белорусский рубль", "7");
        currencies.put("Норвежская крона", "8");
        currencies.put("Датская крона", "9");
        currencies.put("Киргизский сом", "10");
        currencies.put("Шведская крона", "11");
        currencies.put("Молдавский лей", "12");
        currencies.put("Голос", "13");
        currencies.put("Армянский драм", "14");
        currencies.put("Грузинский лари", "15");
        currencies.put("Австралийский доллар", "16");
        currencies.put("Таджикский сомони", "17");
        currencies.put("Канадский доллар", "18");
        currencies.put("Евро", "19");
        currencies.put("Тенге", "20");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration_layout);

        // The two arrays are parallel: the code at each index belongs to the country at the same
        // index, so codes must be at least as long as countries; a repeated country name keeps the
        // last code.
        String[] countriesStr = getResources().getStringArray(R.array.countries);
        int[] codes = getResources().getIntArray(R.array.codes);

        int index = 0;
        for (String country : countriesStr) {
            countries.put(country, codes[index++]);
        }

        birthdateEdit = (EditText) findViewById(R.id.registration_birthdate);

        Spinner timeZone = (Spinner) findViewById(R.id.registration_time_zone);
        // The key set is copied into a list so the adapter shows the labels in the map's insertion
        // order.
        ArrayAdapter<String> timeZoneAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new ArrayList<String>(timeZones.keySet()));
        timeZoneAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        timeZone.setAdapter(timeZoneAdapter);
        // false makes the shared listener write the looked-up value through setTimeZone.
        timeZone.setOnItemSelectedListener(new OnMeldalorItemSelectedListener(this, timeZones, false));

        Spinner currency = (Spinner) findViewById(R.id.registration_currency);
        ArrayAdapter<String> currencyAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new ArrayList<String>(currencies.keySet()));
        timeZoneAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        currency.setAdapter(currencyAdapter);
        currencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // true makes the same listener class write through setCurrency.
        currency.setOnItemSelectedListener(new OnMeldalorItemSelectedListener(this, currencies, true));

        AutoCompleteTextView countryText = (AutoCompleteTextView) findViewById(R.id.registration_country);
        // These are only suggestions: the typed text is later looked up in countries by exact
        // name, so free text that matches no entry counts as no country.
        ArrayAdapter countryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, countriesStr);
        countryText.setAdapter(countryAdapter);

        Spinner sexSpinner = (Spinner) findViewById(R.id.registration_sex);
        ArrayAdapter<String> sexAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.sex));
        sexSpinner.setAdapter(sexAdapter);
        sexAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sexSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                            sex = pos;
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {
                        }
                    });

        Button regButton = (Button) findViewById(R.id.registration_register);
        regButton.setOnClickListener(new OnRegisterClickListener());
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public Map<String, Integer> getCountries() {
        return countries;
    }

    /**
     * Activity.showDialog asks onCreateDialog for this id once and reuses that dialog on later
     * calls.
     */
    public void onBirthdateClick(View view) {
        showDialog(BIRTHDATE_DIALOG);
    }

    private void updateDisplay() {
        StringBuilder sb = new StringBuilder();
        // Adds 1 to the zero-based month and does not zero-pad, e.g. 5 March 1990 comes from month
        // 2 and shows as "5.3.1990".
        sb.append(birthDay).append(".").append(birthdateMonth + 1).append(".").append(birthdateYear);
        birthdateEdit.setText(sb);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        DatePickerDialog dialog = null;
        switch (id) {
            case BIRTHDATE_DIALOG:
                // Opens on 1 January 1980, since month 0 is January.
                dialog = new DatePickerDialog(this, birthdateListener, 1980, 0, 1);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // MenuUtil gets the first chance at the item; the base activity handles it only if
        // MenuUtil reports it unhandled.
        boolean handled = MenuUtil.menuItemClicked(this, item);
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.meldalor_menu, menu);
        return true;
    }

    /**
     * Maps the label of the selected spinner item back to its code through the given map, so the
     * map must hold every label the adapter shows or a null code is stored.
     */
    private class OnMeldalorItemSelectedListener implements AdapterView.OnItemSelectedListener {

        private RegistrationActivity context;

        private Map<String, String> map;

        private boolean isCurrency;

        public OnMeldalorItemSelectedListener(RegistrationActivity context, Map<String, String> map, boolean isCurrency) {
            this.context = context;
            this.map = map;
            this.isCurrency = isCurrency;
        }

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            // The selected item's toString is the label, which is the key in timeZones or
            // currencies.
            String value = map.get(adapterView.getItemAtPosition(position).toString());
            if (isCurrency) {
                context.setCurrency(value);
            } else {
                context.setTimeZone(value);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }

    /**
     * Reads the form when register is tapped and either reports all failed checks at once or sends
     * the request.
     */
    private class OnRegisterClickListener implements View.OnClickListener {

        public OnRegisterClickListener() {
        }

        @Override
        public void onClick(View view) {
            String surname = ((EditText) findViewById(R.id.registration_surname)).getText().toString();
            String name = ((EditText) findViewById(R.id.registration_name)).getText().toString();
            String mail = ((EditText) findViewById(R.id.registration_mail)).getText().toString();

            String area = ((EditText) findViewById(R.id.registration_area)).getText().toString();
            String city = ((EditText) findViewById(R.id.registration_city)).getText().toString();
            String adress = ((EditText) findViewById(R.id.registration_adress)).getText().toString();
            String phone = ((EditText) findViewById(R.id.registration_phone)).getText().toString();
            String promoCode = ((EditText) findViewById(R.id.registration_promo_code)).getText().toString();

            // null when the typed text is not exactly one of the country names.
            Integer country = getCountries().get(((AutoCompleteTextView) findViewById(R.id.registration_country)).getText().toString());

            // Each failed check appends one line, so the dialog lists every problem rather than
            // only the first.
            StringBuilder message = new StringBuilder("");

            if (surname == null || surname.equals("") || name == null || name.equals("")) {
                message.append(getString(R.string.registration_invalid_surname) + "\n");
            }

            if (mail == null || mail.equals("")) {
                message.append(getString(R.string.registration_invalid_mail) + "\n");
            }

            // Phone needs at least 7 characters, e.g. "123456" is rejected and "1234567" passes;
            // the mail check tests only for an empty value.
            if (phone == null || phone.length() < 7) {
                message.append(getString(R.string.registration_invalid_phone) + "\n");
            }

            if (country == null) {
                message.append(getString(R.string.registration_invalid_country) + "\n");
            }

            // Any appended text means at least one check failed, so no request is built.
            if (!message.toString().equals("")) {
                ErrorDialogUtil.showError(RegistrationActivity.this, getString(R.string.registration_error), message.toString(), false);
            } else {
                RegistrationRequestBody body = new RegistrationRequestBody();
                body.setSurname(surname);
                body.setName(name);
                body.setMail(mail);
                body.setArea(area);
                // Currency and sex come from fields the listeners keep up to date, not from the
                // views.
                body.setCurrency(getCurrency());
                body.setCity(city);
                body.setAdress(adress);
                body.setPhone(phone);
                body.setPromoCode(promoCode);
                // The birthdate is sent only after a date was picked, as the display text in
                // day.month.year form.
                if (birthdateYear > 0) {
                    body.setBirthDate(birthdateEdit.getText().toString());
                }
                // country cannot be null here, because a null country sends control to the error
                // branch.
                body.setCountry(Integer.toString(country));
                body.setSex(sex);
                body.setSource("android");
                RegistrationTask task = new RegistrationTask(RegistrationActivity.this, body);
                task.execute();
            }
        }
    }
}

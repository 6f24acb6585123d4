/*
 * Lets the current Parse user choose a country, state, city and branch plus one certificate, and
 * saves them on the user record. onCreate starts two background queries: countryInformations fills
 * in labels, IDs and gate flags from the user's saved pointers, and populateRiskList builds the
 * certificate list, marking the ones already saved. Each location row opens its picker with
 * request code 105 and hands over the parent level's ID through a static field on the picker.
 * onActivityResult then redraws the labels and clears the lower levels. The Done button checks
 * that all four IDs are set and then calls doneRequest.
 */
package cyviro.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyviro.R;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import helper.LocationPubnubIniti;
import helper.RiskUtil;

import java.util.ArrayList;
import java.util.List;

import cyviro.adapters.RCRCAdapter;
import cyviro.framework.BaseActivity;

public class RCRCActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Tappable rows for the four location levels; each one opens its picker screen.
     */
    RelativeLayout country_rcrc_relativelayout, state_rcrc_relativelayout,
            city_rcrc_relativelayout, branch_rcrc_relativelayout;

    LocationPubnubIniti locationPubnubIniti = LocationPubnubIniti.getInstance();

    ListView riskListView;
    List<ParseObject> parseOjects;
    Button rrl_Done;
    TextView txtCity, txtCountry, txtState, txtBranch;

    /**
     * Rows backing adapter; a position from the click listener indexes straight into this list.
     */
    public ArrayList<RiskUtil> riskList;
    public RCRCAdapter adapter;
    /**
     * Certificate that doneRequest saves. loadDisaster sets it from the user's saved list, and
     * each tap in the list replaces it; it stays null if neither happens.
     */
    public ParseObject rcrcSelectedParseObject;
    ImageView imgBack;

    /**
     * Object IDs of the chosen location rows; an empty string means that level is not chosen.
     * Being static, they keep their values across instances of this screen for the life of the
     * process.
     */
    public static String countryID = "", stateID = "", cityID = "", branchID = "";

    /**
     * When true, onCreate copies the user's verification state into RCRCAdapter.isVarified and
     * enables Done for verified users.
     */
    public static boolean fromUserInfo = false;
    /**
     * Starts true; while it is true, a successful save leads on to ActivityOneBCVarification
     * instead of just closing. RCRC_DialogScreen clears it before opening this screen, and the
     * save dialog clears it after use.
     */
    public static boolean fromSignUp = true;

    /**
     * Label texts drawn by onActivityResult; this class only reads them or blanks them.
     */
    public static String countryName = "";
    public static String cityName = "";
    public static String stateName = "";
    public static String branchName = "";

    ParseQuery<ParseObject> pQueryBranches;

    /**
     * Gate flags, each meaning the level above is chosen: state lets the state picker open
     * (country chosen), city lets the city picker open, branch lets the branch picker open.
     * countryInformations sets them from saved pointers; country is only read in onActivityResult.
     */
    public static boolean country = false, state = false, city = false, branch = false;

    /**
     * Stays false unless the user record holds isRedcrossVerified.
     */
    boolean isVerified = false;
    /**
     * Taken when the activity object is built; doneRequest writes to and saves this instance.
     */
    ParseUser pUser = ParseUser.getCurrentUser();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rcrc_activity);
        rrl_Done = (Button) findViewById(R.id.rrl_Done);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        riskListView = (ListView) findViewById(R.id.risk_row_layout);
        country_rcrc_relativelayout = (RelativeLayout) findViewById(R.id.country_rcrc_relativelayout);
        state_rcrc_relativelayout = (RelativeLayout) findViewById(R.id.state_rcrc_relativelayout);
        city_rcrc_relativelayout = (RelativeLayout) findViewById(R.id.city_rcrc_relativelayout);
        branch_rcrc_relativelayout = (RelativeLayout) findViewById(R.id.branch_rcrc_relativelayout);
        txtCountry = (TextView) findViewById(R.id.selected_country);
        txtState = (TextView) findViewById(R.id.rcrc_sate);
        imgBack = (ImageView) findViewById(R.id.imgBack);

        txtCity = (TextView) findViewById(R.id.rcrc_city);
        txtBranch = (TextView) findViewById(R.id.rcrc_branch);
        // Removes the button's text transformation, such as all caps, so the label shows as
        // written.
        rrl_Done.setTransformationMethod(null);

        // Both loads run in the background, so their callbacks may finish in either order; each
        // one shows and dismisses the loading dialog itself.
        countryInformations();

        populateRiskList();
        ParseUser pUser = ParseUser.getCurrentUser();
        // Checked with has first, so a user without the key keeps isVerified false.
        if (pUser.has("isRedcrossVerified")) {
            isVerified = pUser.getBoolean("isRedcrossVerified");
        }

        // Outside the user-info path, the adapter's static flag and the Done button are left as
        // they are.
        if (fromUserInfo) {
            if (!isVerified) {
                RCRCAdapter.isVarified = false;
            } else {
                RCRCAdapter.isVarified = true;
                rrl_Done.setEnabled(true);
            }
        }

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        country_rcrc_relativelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RCRCActivity.this, CountryRCRC.class);
                // All four pickers share request code 105; onActivityResult tells the levels apart
                // by the static flags, not by the code.
                startActivityForResult(intent, 105);
            }
        });

        state_rcrc_relativelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state) {//When Country Is Selected
                    Intent intent = new Intent(RCRCActivity.this, StateRCRC.class);
                    // The picker reads the parent country's ID from its static stateId field, so
                    // that field must be set before the launch.
                    StateRCRC.stateId = countryID;
                    startActivityForResult(intent, 105);
                } else {
                    Toast.makeText(getApplication(), "Please select the Country before selecting the State", Toast.LENGTH_LONG).show();
                }
            }
        });

        city_rcrc_relativelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (city) {//When State Is Selected
                    Intent intent = new Intent(RCRCActivity.this, CityRCRC.class);
                    // Same hand-off: the chosen state's ID goes into CityRCRC.cityId.
                    CityRCRC.cityId = stateID;
                    startActivityForResult(intent, 105);
                } else {
                    Toast.makeText(getApplication(), "Please select the State before selecting the City", Toast.LENGTH_LONG).show();
                }
            }
        });

        branch_rcrc_relativelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (branch){
                    Intent intent = new Intent(RCRCActivity.this, BranchRCRC.class);
                    // The chosen city's ID goes into BranchRCRC.branchId.
                    BranchRCRC.branchId = cityID;
                    startActivityForResult(intent, 105);
                }else {
                    Toast.makeText(getApplication(), "Please select the City before selecting the Branch", Toast.LENGTH_LONG).show();

                }
            }
        });

        rrl_Done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Levels are checked top-down and every gap gives the same message; doneRequest
                // runs only when all four IDs are non-null and non-empty.
                if (countryID == null || countryID == "") {
                    Toast.makeText(RCRCActivity.this, "Please select Location", Toast.LENGTH_SHORT).show();
                } else if (stateID == null || stateID == "") {
                    Toast.makeText(RCRCActivity.this, "Please select Location", Toast.LENGTH_SHORT).show();
                } else if (cityID == null || cityID == "") {
                    Toast.makeText(RCRCActivity.this, "Please select Location", Toast.LENGTH_SHORT).show();
                } else if (branchID == null || branchID == "") {
                    Toast.makeText(RCRCActivity.this, "Please select Location", Toast.LENGTH_SHORT).show();
                } else {
                    doneRequest();
                }
            }
        });

    }

    /**
     * Saves the selection on the user. RCCertificateList is replaced by a one-item list holding
     * the selected certificate (the saved one until another is tapped). The four location fields
     * become pointers built from the stored IDs without fetching those rows. isRedCross is set to
     * true.
     */
    public void doneRequest() {
        // adapter is built only when the certificate query succeeds, so a null adapter means the
        // list never loaded and nothing is saved.
        if (adapter == null) {
            Toast.makeText(getApplicationContext(), "Please try again later!", Toast.LENGTH_LONG).show();
            return;
        }
        showLoadingDialog();
        adapter.removeObject();
        List<ParseObject> list = new ArrayList<ParseObject>();
        list.add(rcrcSelectedParseObject);

        // The catch blocks cover only exceptions thrown while building and starting the save, for
        // example a null pUser; a failed save is reported to the callback instead.
        try {
            pUser.put("RCCertificateList", list);
            pUser.put("objectId", ParseUser.getCurrentUser().getObjectId());
            pUser.put("RCCountry", ParseObject.createWithoutData("RCCountry", countryID));
            pUser.put("RCState", ParseObject.createWithoutData("RCState", stateID));
            pUser.put("RCCity", ParseObject.createWithoutData("RCCity", cityID));
            pUser.put("RCBranch", ParseObject.createWithoutData("RCBranch", branchID));
            pUser.put("isRedCross", true);

            pUser.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    // Success shows a non-cancelable dialog, so the user must press OK to leave
                    // the screen.
                    if (e == null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(RCRCActivity.this);
                        builder.setTitle("RCRC Registration");
                        builder.setMessage(R.string.membership_sent_for_validation);
                        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // From sign-up, the user goes on to ActivityOneBCVarification with
                                // FLAG_ACTIVITY_CLEAR_TOP, and fromSignUp is cleared so later
                                // visits just close.
                                if (fromSignUp) {
                                    Intent intent = new Intent(RCRCActivity.this, ActivityOneBCVarification.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    fromSignUp = false;
                                    finish();
                                    startActivity(intent);
                                } else {
                                    finish();
                                }
                            }
                        });
                        builder.setCancelable(false);
                        AlertDialog alert = builder.create();
                        alert.show();
                        dismissLoadingDialog();
                    } else {
                        dismissLoadingDialog();
                        Toast.makeText(getApplicationContext(), "Please try again later!", Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
            });
        } catch (NullPointerException e1) {
            dismissLoadingDialog();
            Toast.makeText(getApplicationContext(), "Please try again later!", Toast.LENGTH_LONG).show();
            finish();
        } catch (Exception e1) {
            dismissLoadingDialog();
            Toast.makeText(getApplicationContext(), "Please try again later!", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Loads the current user's own row with the four location pointers included, so their title
     * fields come back in the same response. For each level found, it shows the title, stores the
     * ID and sets the flag that unlocks the next picker.
     */
    public void countryInformations() {
        showLoadingDialog();
        ParseQuery<ParseUser> userQuery = ParseUser.getQuery();
        userQuery.whereEqualTo("objectId", ParseUser.getCurrentUser().getObjectId()).include("RCCountry").include("RCState").include("RCCity").include("RCBranch");
        userQuery.findInBackground(new FindCallback<ParseUser>() {
            @Override
            public void done(List<ParseUser> parseObjects, ParseException e) {
                dismissLoadingDialog();
                int errorCode = 0;
                if (e == null) {
                    // The query matches on objectId, so this loop sees at most one row.
                    for (ParseObject pObject : parseObjects) {
                        if (pObject.has("RCCountry")) {
                            ParseObject rcCountryObject = pObject.getParseObject("RCCountry");
                            // If the key exists but holds null, the label and ID are left
                            // untouched, while state is still set to true.
                            if (rcCountryObject != null) {
                                txtCountry.setText(rcCountryObject.getString("title") + "");
                                countryID = rcCountryObject.getObjectId();
                            }
                            state = true;
                        } else {
                            // A missing pointer only resets the label; the static flag and ID keep
                            // any earlier value.
                            txtCountry.setText("Country");
                        }
                        if (pObject.has("RCState")) {
                            ParseObject rState = pObject.getParseObject("RCState");
                            if (rState != null) {
                                txtState.setText(rState.getString("title") + "");
                                stateID = rState.getObjectId();
                            }
                            city = true;
                        } else {
                            txtState.setText("State");
                        }

                        if (pObject.has("RCCity")) {
                            ParseObject rcCity = pObject.getParseObject("RCCity");
                            if (rcCity != null) {
                                txtCity.setText(rcCity.getString("title") + "");
                                cityID = rcCity.getObjectId();
                            }
                            branch = true;
                        } else {
                            txtCity.setText("City");
                        }

                        if (pObject.has("RCBranch")) {
                            ParseObject rcBranch = pObject.getParseObject("RCBranch");
                            if (rcBranch != null) {
                                txtBranch.setText(rcBranch.getString("title") + "");
                                branchID = rcBranch.getObjectId();
                            }
                        } else {
                            txtBranch.setText("Branch");
                        }
                    }
                } else {
                    errorCode = e.getCode();
                    dismissLoadingDialog();
                    // Only these three codes show a toast; any other error code fails silently and
                    // leaves the labels as they were.
                    switch (errorCode) {
                        case ParseException.CONNECTION_FAILED:
                            Toast.makeText(getBaseContext(), "Internet connection has some problem", Toast.LENGTH_LONG).show();
                            break;
                        case ParseException.OBJECT_NOT_FOUND:
                            Toast.makeText(getBaseContext(), "Internet connection has some problem", Toast.LENGTH_LONG).show();
                            break;
                        case ParseException.TIMEOUT:
                            Toast.makeText(getBaseContext(), "Internet connection has some problem", Toast.LENGTH_LONG).show();
                            break;
                    }
                }
            }
        });
    }

    /**
     * Fetches active RCCertificate rows ordered by title and turns them into RiskUtil rows via
     * loadDisaster, using the user's saved RCCertificateList. It then installs the adapter and the
     * click listener that records the tapped certificate.
     */
    private void populateRiskList() {
        ParseQuery<ParseObject> pQueryBranches = ParseQuery.getQuery("RCCertificate");
        showLoadingDialog();
        pQueryBranches.whereEqualTo("isActive", true);
        pQueryBranches.addAscendingOrder("title");
        pQueryBranches.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                dismissLoadingDialog();
                int errorCode = 0;
                if (e == null) {
                    parseOjects = objects;
                    // If this list is null, IDFinder throws inside loadDisaster and the catch
                    // leaves every row unselected.
                    List<ParseObject> listCurrent = ParseUser.getCurrentUser().getList("RCCertificateList");

                    riskList = loadDisaster(objects, listCurrent);
                    adapter = new RCRCAdapter(RCRCActivity.this, R.layout.risk_row_layout, riskList);
                    riskListView.setAdapter(adapter);
                    riskListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // position indexes riskList directly, since the adapter was built from
                            // that same list.
                            RiskUtil risk = riskList.get(position);
                            rcrcSelectedParseObject = risk.getObject();
                            // Only one index is kept, so tapping a row replaces the previous
                            // choice in both the adapter and rcrcSelectedParseObject.
                            adapter.setSelectedIndex(position);
                            adapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    errorCode = e.getCode();
                    dismissLoadingDialog();
                    // Other codes show nothing; adapter then stays null, so Done later reports
                    // "Please try again later!".
                    switch (errorCode) {
                        case ParseException.CONNECTION_FAILED:
                            Toast.makeText(getBaseContext(), "Internet connection has some problem", Toast.LENGTH_LONG).show();
                            break;
                        case ParseException.OBJECT_NOT_FOUND:
                            Toast.makeText(getBaseContext(), "Internet connection has some problem", Toast.LENGTH_LONG).show();
                            break;
                        case ParseException.TIMEOUT:
                            Toast.makeText(getBaseContext(), "Internet connection has some problem", Toast.LENGTH_LONG).show();
                            break;
                    }
                }
            }
        });

    }

    /**
     * Builds one RiskUtil per certificate row, in query order, and marks a row selected when its
     * objectId appears in disasterList. Example: rows A, B, C with disasterList holding B give [A
     * off, B on, C off] and set rcrcSelectedParseObject to B. If several rows match, the last one
     * wins.
     */
    public ArrayList<RiskUtil> loadDisaster(List<ParseObject> rows, List<ParseObject> disasterList) {
        ArrayList<RiskUtil> riskList = new ArrayList<RiskUtil>();
        for (int i = 0; i < rows.size(); i++) {
            String objectID = rows.get(i).getObjectId();
            boolean isObjectMatched = false;
            // A null disasterList makes IDFinder throw; the catch prints the exception and leaves
            // the row unselected.
            try {
                isObjectMatched = IDFinder(disasterList, objectID);
            } catch (Exception e) {
                e.printStackTrace();
            }

            RiskUtil util = new RiskUtil();
            String title = rows.get(i).getString("title");
            String objectId = rows.get(i).getObjectId();
            if (isObjectMatched) {
                util.setTitle(title);
                util.setObjectId(objectId);
                util.setSelected(true);
                util.setObject(rows.get(i));
                rcrcSelectedParseObject = util.getObject();
            } else {
                util.setTitle(title);
                util.setSelected(false);
                util.setObject(rows.get(i));
            }
            riskList.add(util);
        }
        return riskList;
    }


    /**
     * Linear scan that returns true at the first element whose objectId equals disasterID. An
     * empty list gives false; a null list or a null disasterID with a non-empty list throws
     * NullPointerException.
     */
    public boolean IDFinder(List<ParseObject> userList, String disasterID) {
        boolean found = false;
        for (int i = 0; i < userList.size(); i++) {
            String objectID = userList.get(i).getObjectId();
            if (disasterID.equals(objectID)) {
                found = true;
                break;
            }
        }

        return found;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * resultCode and data are ignored; labels are redrawn from the static names. Each set flag
     * blanks the names and IDs below its level. The blocks run in order, so a name blanked by an
     * earlier block stays blank in the later ones.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 105) {

            // Example: with country and city both true, the first block blanks state, city and
            // branch, and the city block then redraws those blank names, so only the country label
            // shows text.
            if (country) {
                txtCountry.setText(countryName);

                stateName = "";
                cityName = "";
                branchName = "";
                stateID = cityID = branchID = "";

                txtState.setText(stateName);
                txtCity.setText(cityName);
                txtBranch.setText(branchName);

            }
            // Clears only city and branch, keeping the state name and ID.
            if (state) {

                cityName = "";
                branchName = "";
                cityID = branchID = "";

                txtCountry.setText(countryName);
                txtState.setText(stateName);
                txtCity.setText(cityName);
                txtBranch.setText(branchName);

            }

            if (city) {

                branchName = "";
                branchID = "";

                txtCountry.setText(countryName);
                txtState.setText(stateName);
                txtCity.setText(cityName);
                txtBranch.setText(branchName);

            }
            // Clears nothing; it only redraws all four labels.
            if (branch) {

                txtCountry.setText(countryName);
                txtState.setText(stateName);
                txtCity.setText(cityName);
                txtBranch.setText(branchName);

            }
        }
    }

    @Override
    public void onClick(View view) {
        // Saves directly, without the four ID checks that the Done listener performs.
        doneRequest();
    }
}

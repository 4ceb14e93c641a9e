/*
 * Scans an EAN-13 barcode with the Play services code scanner and sends the code, with a product
 * category chosen in a spinner, to the server. onCreate builds the scanner client, asks whether
 * its modules are available and installs them if they are not, then wires the cancel button, the
 * spinner and the scan button. The intent's scanMode decides what happens after a scan. "search"
 * posts to the search endpoint and opens SearchScannedResult with a parsed ResultItem. Any other
 * mode posts to the product endpoint and opens OwnershipProduct. A reply without status "OK" opens
 * ScanErrorDialog, built from the same category and code.
 */
package com.cytavo.bellalert;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.annotation.KeepName;
import com.google.android.gms.common.moduleinstall.ModuleAvailabilityResponse;
import com.google.android.gms.common.moduleinstall.ModuleInstall;
import com.google.android.gms.common.moduleinstall.ModuleInstallClient;
import com.google.android.gms.common.moduleinstall.ModuleInstallRequest;
import com.google.android.gms.common.moduleinstall.ModuleInstallResponse;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.codescanner.GmsBarcodeScanner;
import com.google.mlkit.vision.codescanner.GmsBarcodeScannerOptions;
import com.google.mlkit.vision.codescanner.GmsBarcodeScanning;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ui.Author;
import model.ResultItem;
import app.ui.AppPrefs;
import app.ui.ObjectRequest;
import app.ui.RequestQueues;

@KeepName
public final class BarcodeScanner extends AppCompatActivity {
    /**
     * Starts as the first spinner label and is replaced by a category name ("Books", "DVD",
     * "Music", "VideoGames") once the spinner reports a selection. onBarcodeScanned reads it to
     * decide both which field carries the code and whether a lookup is sent.
     */
    private String searchIndex = "本を検索";
    /**
     * Assigned in onCreate and reassigned when module installation reports success; the scan
     * button reads whichever client is current at the moment it is tapped.
     */
    private GmsBarcodeScanner scannerModule;
    private FirebaseCrashlytics crashlytics;

    /**
     * A failed scan is only logged; the screen stays open and the user can press scan again.
     */
    private void onScannerFailed(Exception e) {
        Log.d("DBG", "Scanner failed");
        crashlytics.log("Failed to open scanner:" + e.toString());
    }

    /**
     * scanMode is passed through to onBarcodeScanned so the result takes the search or the lookup
     * path. A cancelled scan only logs.
     */
    private void startScan(GmsBarcodeScanner scanner, String scanMode) {
        scanner.startScan()
                .addOnSuccessListener(barcode -> onBarcodeScanned(scanMode, barcode))
                .addOnCanceledListener(() -> { onScanCanceled(); })
                .addOnFailureListener(e -> { onScannerFailed(e); });
    }

    /**
     * Posts the scanned code to the product endpoint with the category and this device's user id.
     * Only one of isbn13 and jan carries the code and the other is sent empty. The progress dialog
     * is shown before the request is queued and is closed in both listeners.
     */
    private void lookupScannedItem(String isbn13, String jan, String searchIndex) {
        RequestQueue queue = RequestQueues.getRequestQueue(this);
        ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage("商品を検索中...");
        progress.show();

        String url = AppPrefs.getBaseUrl() + "/appapi_product/scanned_item/";

        Map<String, String> data = new HashMap<String, String>();
        data.put("search_index", searchIndex);
        data.put("isbn13", isbn13);
        data.put("jan", jan);
        data.put("appuid", AppPrefs.getOrCreateUserId(this));

        // The listeners run after this method has returned, so they use the captured progress,
        // isbn13, jan and searchIndex. Here searchIndex is the parameter, not the field, so
        // changing the spinner during the request does not alter the error dialog.
        ObjectRequest stringRequest = new ObjectRequest(Request.Method.POST, url, data, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String status = response.getString("status");

                    // Any status other than "OK" counts as not found and is reported through the
                    // dialog, not a toast.
                    if (status.equals("OK")) {
                        // A not-found reply carries no "asin".
                        String asin = response.getString("asin");
                        Intent intent = new Intent(BarcodeScanner.this, OwnershipProduct.class);
                        intent.putExtra("asin", asin);
                        startActivity(intent);
                    } else {
                        // error
                        ScanErrorDialog errorDialog = new ScanErrorDialog();
                        Bundle args = new Bundle();
                        args.putString("searchIndex", searchIndex);
                        args.putString("jan", jan);
                        args.putString("isbn13", isbn13);

                        errorDialog.setArguments(args);
                        // ScanErrorDialog is an android.app.DialogFragment, so it goes through the
                        // framework fragment manager rather than the support one.
                        errorDialog.show(getFragmentManager(), "scanErrorDialog");
                    }
                } catch (JSONException e) {
                    // A JSON error is only logged. The block below still closes the progress
                    // dialog, but the user sees no message.
                    Log.d("dbg", "Json Error");
                }

                try {
                    // If dismiss throws, the catch tries once more to close the dialog and shows a
                    // short data-error toast.
                    if (progress.isShowing()) { progress.dismiss(); }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (progress.isShowing()) { progress.dismiss(); }
                    Toast.makeText(getApplicationContext(), "通信データエラー", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                // Network failures and exhausted retries end here: the progress dialog closes and
                // a long communication-error toast appears, but no error dialog opens.
                if (progress.isShowing()) { progress.dismiss(); }
                Toast.makeText(getApplicationContext(), "通信エラー", Toast.LENGTH_LONG).show();
            }
        });

        // Timeout and retry count come from AppPrefs. With a backoff multiplier of 1.0, Volley
        // adds the full current timeout on each retry, so for example 5000 ms becomes 10000 ms on
        // the second attempt.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(AppPrefs.timeoutMs,
                AppPrefs.retryCount, 1.0f));

        queue.add(stringRequest);
    }

    /**
     * Follows the same request, progress and error flow as lookupScannedItem, but against the
     * search endpoint. An OK reply is unpacked into a ResultItem for SearchScannedResult.
     */
    private void searchScannedItem(String isbn13, String jan, String searchIndex) {
        RequestQueue queue = RequestQueues.getRequestQueue(this);
        ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage("商品を検索中...");
        progress.show();

        String url = AppPrefs.getBaseUrl() + "/appapi_search/search_scanned_item/";

        Map<String, String> data = new HashMap<String, String>();
        data.put("search_index", searchIndex);
        data.put("isbn13", isbn13);
        data.put("jan", jan);
        data.put("appuid", AppPrefs.getOrCreateUserId(this));

        ObjectRequest stringRequest = new ObjectRequest(Request.Method.POST, url, data, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String status = response.getString("status");

                    if (status.equals("OK")) {
                        // A not-found reply may lack "code" and "search_index".
                        String code = response.getString("code");
                        String resultSearchIndex = response.getString("search_index");
                        ResultItem item = new ResultItem();
                        // Every field below is read with getString or getJSONObject. A reply
                        // missing any one of them throws JSONException, which is only logged, and
                        // no result screen opens.
                        JSONObject itemData = response.getJSONObject("item_data");
                        item.title = itemData.getString("title");
                        // Scanned results get an empty subtitle here and a fixed type of "item"
                        // further down, since the reply supplies neither.
                        item.subtitle = "";
                        item.url = itemData.getString("url");
                        item.rakutenUrl = itemData.getString("rurl");
                        item.browseNode = itemData.getString("browsenode");
                        item.asin = itemData.getString("asin");
                        item.imageUrl = itemData.getString("img");
                        item.author = itemData.getString("author");
                        item.publisher = itemData.getString("publisher");
                        item.actor = itemData.getString("actor");
                        item.director = itemData.getString("director");
                        item.manufacturer = itemData.getString("manufacturer");
                        item.artist = itemData.getString("artist");
                        item.ean = itemData.getString("ean");
                        item.platform = itemData.getString("platform");
                        item.price = itemData.getString("price");

                        // author_id is optional. When it is absent the item gets an empty list
                        // rather than null; each entry must carry id, name, kana and genre.
                        if(itemData.has("author_id")) {
                            ArrayList<Author> authors = new ArrayList<Author>();
                            JSONArray authorsData = itemData.getJSONArray("author_id");
                            for(int i = 0; i < authorsData.length(); i++) {
                                Author author = new Author();
                                JSONObject authorData = authorsData.getJSONObject(i);
                                author.id = authorData.getString("id");
                                author.name = authorData.getString("name");
                                author.kana = authorData.getString("kana");
                                author.genre = authorData.getString("genre");
                                authors.add(author);
                            }
                            item.authors = authors;
                        } else {
                            item.authors = new ArrayList<Author>();
                        }

                        // sale_date is split on hyphens and rebuilt with Japanese units.
                        // "2021-04-15" becomes 2021年04月15日, "2021-04" becomes 2021年04月 and "2021"
                        // becomes 2021年. Four or more parts keep the placeholder "-".
                        String[] saleDates = itemData.getString("sale_date").split("-");
                        String saleDate = "-";
                        if(saleDates.length == 1){ saleDate = saleDates[0] + "年"; }
                        if(saleDates.length == 2){ saleDate = saleDates[0] + "年" + saleDates[1] + "月"; }
                        if(saleDates.length == 3){ saleDate = saleDates[0] + "年" + saleDates[1] + "月" + saleDates[2] + "日"; }
                        item.saleDate = saleDate;

                        item.regTitle = itemData.getString("reg_title");
                        item.available = itemData.getString("available");
                        item.isComic = itemData.getString("is_comic");
                        item.isNovel = itemData.getString("is_novel");
                        item.type = "item";
                        item.purchaseStatus = itemData.getString("purchase_status");
                        item.product = itemData.getString("product");

                        // The search index handed on is the server's search_index from the reply,
                        // not the category that was sent.
                        Intent intent = new Intent(BarcodeScanner.this, SearchScannedResult.class);
                        intent.putExtra("code", code);
                        intent.putExtra("searchIndex", resultSearchIndex);
                        intent.putExtra("item", item);
                        startActivity(intent);
                    } else {
                        // error
                        ScanErrorDialog errorDialog = new ScanErrorDialog();
                        Bundle args = new Bundle();
                        args.putString("searchIndex", searchIndex);
                        args.putString("jan", jan);
                        args.putString("isbn13", isbn13);

                        errorDialog.setArguments(args);
                        errorDialog.show(getFragmentManager(), "scanErrorDialog");
                    }
                } catch (JSONException e) {
                    Log.d("dbg", "Json Error");
                }

                try {
                    if (progress.isShowing()) { progress.dismiss(); }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (progress.isShowing()) { progress.dismiss(); }
                    Toast.makeText(getApplicationContext(), "通信データエラー", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                if (progress.isShowing()) { progress.dismiss(); }
                Toast.makeText(getApplicationContext(), "通信エラー", Toast.LENGTH_LONG).show();
            }
        });

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(AppPrefs.timeoutMs,
                AppPrefs.retryCount, 1.0f));

        queue.add(stringRequest);
    }

    /**
     * Only a response reporting the modules as already installed replaces scannerModule; otherwise
     * the client built in onCreate stays in use.
     */
    private void onScannerModulesInstalled(GmsBarcodeScannerOptions options, ModuleInstallResponse installState) {
        if (installState.areModulesAlreadyInstalled()) {
            Log.d("ScannerSetup", "Scanner modules are installed");
            crashlytics.log("Scanner modules are installed.");
            scannerModule = GmsBarcodeScanning.getClient(this, options);
        }
    }

    /**
     * An install failure is recorded and shown as a long toast. scannerModule keeps the client
     * built in onCreate.
     */
    private void onInstallFailed(Exception e) {
        Log.d("ScannerSetup", "Failed to install scanner modules");
        crashlytics.log("Failed to install scanner modules");
        crashlytics.recordException(e);
        Toast.makeText(
                this,
                "バーコードスキャナーに必要なモジュールをインストールできませんでした",
                Toast.LENGTH_LONG)
                .show();
    }

    /**
     * When the modules are already available nothing happens and the onCreate client is used as
     * is. Otherwise a separate client is built to name the API in the install request.
     */
    private void checkAndInstallModules(GmsBarcodeScannerOptions options, ModuleInstallClient client, ModuleAvailabilityResponse result) {
        if (!result.areModulesAvailable()) {
            Log.d("ScannerSetup", "Installing scanner modules");
            GmsBarcodeScanner scanner = GmsBarcodeScanning.getClient(this, options);
            client.installModules(ModuleInstallRequest.newBuilder().addApi(scanner).build())
                    .addOnSuccessListener(res -> onScannerModulesInstalled(options, res))
                    .addOnFailureListener(e -> { onInstallFailed(e); });
        }
    }

    private void onModuleCheckFailed(Exception e) {
        Log.d("ScannerSetup", "Failed to check scanner module");
        crashlytics.log("Failed to check scanner module");
        crashlytics.recordException(e);
        Toast.makeText(
                this,
                "バーコードスキャナーに必要なモジュールを確認できません。GooglePlay開発者サービスを有効になっていることを確認してください。",
                Toast.LENGTH_LONG)
                .show();
    }

    /**
     * The category decides which field carries the raw value: "Books" sends it as isbn13, every
     * other category as jan, and the other field stays empty. For example, a Books scan of code X
     * sends isbn13=X and jan="".
     */
    private void onBarcodeScanned(String scanMode, Barcode barcode) {
        Log.d("DBG", "Barcode is [" + barcode.getRawValue() + "]");
        String isbn13 = "";
        String jan = "";
        if (Objects.equals(this.searchIndex, "Books")) {
            isbn13 = barcode.getRawValue();
        } else {
            jan = barcode.getRawValue();
        }

        // Search mode always sends a request. Lookup mode sends nothing while searchIndex still
        // holds its initial label, that is, before the spinner has reported a selection.
        if(scanMode.equals("search")) {
            searchScannedItem(isbn13, jan, this.searchIndex);
        } else {
            if(!Objects.equals(this.searchIndex, "本を検索")) {
                lookupScannedItem(isbn13, jan, this.searchIndex);
            }
        }
    }

    private static void onScanCanceled() {
        Log.d("DBG", "Scanner canceled");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("BarcodeScanner", "onCreate");

        crashlytics = FirebaseCrashlytics.getInstance();
        // getStringExtra gives null when the extra is absent, so callers must supply scanMode. An
        // empty value calls finish(), yet the rest of onCreate still runs and wires the screen.
        String scanMode = getIntent().getStringExtra("scanMode");
        if (scanMode.equals("")) {
            finish();
        }

        setContentView(R.layout.barcode_scanner);

        try {
            ModuleInstallClient installClient = ModuleInstall.getClient(this);

            // Restricting the scanner to EAN-13 still covers both ISBN-13 and JAN codes, since
            // both are printed in that format.
            GmsBarcodeScannerOptions options = new GmsBarcodeScannerOptions.Builder()
                    .setBarcodeFormats(
                            Barcode.FORMAT_EAN_13)
                    .build();

            // The client is created before availability is known, because the availability check
            // needs an API to query; the scan button uses this client unless a successful install
            // replaces it.
            scannerModule = GmsBarcodeScanning.getClient(this, options);

            // Install the scanner modules first if they are not available yet.
            installClient.areModulesAvailable(scannerModule)
                    .addOnSuccessListener(result -> checkAndInstallModules(options, installClient, result))
                    .addOnFailureListener(e -> { onModuleCheckFailed(e); });
        } catch (Exception e) {
            // Any exception while building the clients is only recorded, and the buttons below are
            // still wired.
            crashlytics.log("Failed to build ModuleInstallClient at Scanner screen");
            crashlytics.recordException(e);
        }

        Button cancelButton = (Button) findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                finish();
            }
        });

        Spinner spinner = (Spinner) findViewById(R.id.searchIndexSelector);
        // These labels must match the switch cases below exactly; a label without a case leaves
        // searchIndex unchanged.
        String[] items = { "本を検索", "DVD・Blu-rayを検索", "ミュージックを検索", "ゲームを検索" };

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_style, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView parent, View view, int position, long id) {
                Spinner spinner = (Spinner) parent;
                String item = (String) spinner.getSelectedItem();
                switch(item) {
                    case "本を検索":
                        BarcodeScanner.this.searchIndex = "Books";
                        break;
                    case "DVD・Blu-rayを検索":
                        BarcodeScanner.this.searchIndex = "DVD";
                        break;
                    case "ミュージックを検索":
                        BarcodeScanner.this.searchIndex = "Music";
                        break;
                    case "ゲームを検索":
                        BarcodeScanner.this.searchIndex = "VideoGames";
                        break;
                }
            }
            public void onNothingSelected(AdapterView parent) { }
        });

        Button scanButton = (Button) findViewById(R.id.scanButton);
        scanButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // scanMode is the intent value read at the start of onCreate, captured here as an
                // effectively final local.
                startScan(scannerModule, scanMode);
            }
        });
    }

    /**
     * Builds its message only from the arguments bundle, so searchIndex, jan and isbn13 must all
     * be set before show().
     */
    public static class ScanErrorDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            String searchIndex = getArguments().getString("searchIndex");
            String jan = getArguments().getString("jan");
            String isbn13 = getArguments().getString("isbn13");

            String message = "";
            // Books with an ISBN get a message naming that ISBN. Otherwise a non-empty jan is
            // copied into isbn13 and shown with a category word from the switch. For example,
            // searchIndex "Music" with jan X names X together with ミュージックの.
            if (searchIndex.equals("Books") && !isbn13.equals("")) {
                message = "ISBN:" + isbn13 + "に該当する本は見つかりませんでした。";
            } else {
                if(!jan.equals("")) {
                    isbn13 = jan;
                }
                String item = "";
                // An unknown category leaves item empty, so the message names no category.
                switch(searchIndex) {
                    case "Books":
                        item = "本の";
                        break;
                    case "Music":
                        item = "ミュージックの";
                        break;
                    case "VideoGames":
                        item = "ゲームの";
                        break;
                    case "DVD":
                        item = "DVD・Blu-rayの";
                        break;
                }
                message = "「" + isbn13 + "」に該当する" + item + "商品は見つかりませんでした。";
            }
            // Pressing OK only closes the dialog, leaving the scanner screen open for another
            // scan.
            builder.setMessage(message)
                    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            BarcodeScanner activity = (BarcodeScanner) getActivity();
                        }
                    });
            // Create the AlertDialog object and return it
            return builder.create();
        }
     }
}

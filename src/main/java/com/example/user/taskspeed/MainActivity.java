/*
 * Times a busy loop that counts from zero up to a chosen target and shows the elapsed time in
 * nanoseconds and milliseconds, next to the device brand and model. The settings dialog picks the
 * target and clears old results. The run button disables input and starts a background task: it
 * shows a progress dialog, counts and times the loop on a worker thread, then shows the formatted
 * times and re-enables input. The share button sends a text summary, but only after a result for
 * the current target exists. The timing fields and the target are fields of the activity that the
 * task reads and writes.
 */
package com.example.user.taskspeed;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;

public class MainActivity extends AppCompatActivity {

    /**
     * preNano and postNano are System.nanoTime readings taken on the worker thread around the
     * loop, and diff is their difference.
     */
    long preNano = 0;
    long postNano = 0;
    /**
     * The default of 100,000,000 matches the "100 Million" label set in onCreate; the settings
     * dialog replaces it.
     */
    long target = 100000000;
    long counter = 0;
    long oneUp = 0;
    long diff = 0;
    String make;
    String model;

    DecimalFormat df;
    /**
     * in shows the nanosecond result, txtMilli the millisecond result, and output the label of the
     * chosen count.
     */
    TextView output, in, txtMilli, myMake, myModel;
    FloatingActionButton fab, fab2;
    ImageView settings;
    LongOperation doTheOperation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The action bar is hidden, so the menu handlers below have no visible menu to serve.
        getSupportActionBar().hide();

        make = Build.BRAND.toUpperCase();
        model = Build.MODEL;

        myMake = (TextView)findViewById(R.id.myMake);
        myModel = (TextView)findViewById(R.id.myModel);

        myMake.setText(make.toUpperCase());
        myModel.setText(model);

        output = (TextView)findViewById(R.id.output);
        in = (TextView)findViewById(R.id.in);
        txtMilli = (TextView)findViewById(R.id.txtMilli);
        settings = (ImageView)findViewById(R.id.settings);

        df = new DecimalFormat();
        df.isDecimalSeparatorAlwaysShown();

        // This label must match the default target so the screen reflects what a run will count.
        output.setText("100 Million");

        fab = (FloatingActionButton)findViewById(R.id.fab);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Input stays disabled during a run so the target cannot change mid-loop and a
                // second task cannot start; onPostExecute turns it back on.
                fab.setClickable(false);
                settings.setClickable(false);

                // A new task is built on each click because an AsyncTask instance can run only
                // once.
                doTheOperation = new LongOperation();
                doTheOperation.execute("");
            }
        });

        fab2 = (FloatingActionButton)findViewById(R.id.fab2);

        fab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // in is empty before the first run and after any target change, so the shared
                // numbers always belong to the label shown in output.
                if(in.getText().length() > 0) {
                    String shareBody = "My " + make + " " + model + " performed " + output.getText().toString() + " operations in " + txtMilli.getText().toString() + " milliseconds!" +
                            "\nTest your speed, grab CPU Speed Test on Google Play" +
                            "\n" + "https://play.google.com/store/apps/details?id=com.example.cpuspeedtest";

                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "CPU Speed Test");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    startActivity(Intent.createChooser(sharingIntent, "Share your CPU speed via... "));
                }
            }
        });

        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final CharSequence[] operationCounts = {"100 Million","500 Million", "1 Billion"};

                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

                // Set the dialog title
                builder.setTitle("Choose Operations to perform")
                        .setItems(operationCounts, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // which indexes operationCounts, and each case sets the matching
                                // number, e.g. which = 1 shows "500 Million" and sets target to
                                // 500,000,000. Clearing both result views keeps an old time from
                                // being paired with the new label and blocks sharing until the
                                // next run.
                                output.setText(operationCounts[which]);
                                switch (which) {
                                    case 0:
                                        target = 100000000;
                                        in.setText("");
                                        txtMilli.setText("");
                                        break;
                                    case 1:
                                        target = 500000000;
                                        in.setText("");
                                        txtMilli.setText("");
                                        break;
                                    case 2:
                                        target = 1000000000;
                                        in.setText("");
                                        txtMilli.setText("");
                                        break;
                                }
                            }
                        });
                builder.show();
            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.

        //noinspection SimplifiableIfStatement
        if (item.getItemId() == R.id.action_settings) {
            // The settings item is consumed here with no action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A run still in progress would leak its dialog's window.
        if (doTheOperation != null) {
            doTheOperation.progressDialog.dismiss();
        }
    }

    private class LongOperation extends AsyncTask<String, Void, String> {
        /**
         * The dialog is made with the activity as context when the task is built. It is shown in
         * onPreExecute and dismissed in onPostExecute or onDestroy.
         */
        ProgressDialog progressDialog = new ProgressDialog(MainActivity.this);

        @Override
        protected String doInBackground(String... params) {
            // nanoTime is monotonic, so the interval does not depend on changes to the wall clock.
            preNano = System.nanoTime();

            // Resetting the counter makes each run count the full target from zero.
            counter = 0;

            while(counter < target) {
                counter++; // busy loop being timed
            }

            postNano = System.nanoTime();

            diff = postNano - preNano;

            // The time goes back as a String to match the task's result type and is parsed again
            // in onPostExecute.
            return String.valueOf(diff);
        }

        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();

            fab.setClickable(true);
            settings.setClickable(true);

            long resultLong = Long.parseLong(result);

            // Integer division truncates, e.g. 2,345,678,901 ns becomes 2,345 ms.
            long nanoToMilli = resultLong / 1000000;

            Animation slideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide2);

            in.startAnimation(slideUp);

            // A default DecimalFormat groups digits using the locale's separators, e.g. 2345678901
            // shows as 2,345,678,901 in an English locale.
            in.setText(df.format(resultLong));

            txtMilli.startAnimation(slideUp);

            txtMilli.setText(df.format(nanoToMilli));
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Working on it...");
            // This keeps a tap outside the dialog from hiding it while the loop runs.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }


}

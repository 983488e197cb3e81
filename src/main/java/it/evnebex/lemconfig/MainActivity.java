/*
 * Main screen of the app. When created, it asks for write access to external storage and copies up
 * to five assets, named in string resources, into the external Config directory without
 * overwriting files already there. It then reads device categories from a JSON asset chosen by the
 * device language and shows them as a tabbed pager. The pager and the tabs both get one category
 * list, and two listeners keep tab i and page i selected together. If the user grants the
 * permission the screen is recreated, so the copy runs again; if the user denies it, the process
 * ends.
 */
package it.evnebex.lemconfig;

import android.Manifest;
import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;

import it.evnebex.lemconfig.model.Category;
import it.evnebex.lemconfig.utility.FileHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity {

    /**
     * Request code passed to requestPermissions and checked again in onRequestPermissionsResult;
     * any other code there is ignored.
     */
    private static final int LEM_PERMISSIONS_REQUEST_WRITE_READ_EXT_STORAGE = 1;

    /**
     * Built in onCreate from the parsed categories and supplies one page per category.
     */
    MainPagerAdapter mMainPagerAdapter;
    /**
     * Pager whose current page index is kept equal to the selected action-bar tab index.
     */
    ViewPager mViewPager;

    /**
     * Copies an asset to the given absolute path in 2048-byte chunks and replaces any file already
     * at that path. If the asset is missing, the method only logs it and returns without writing
     * anything. An error while opening or writing the destination is thrown as IOException, after
     * the streams are closed in finally.
     */
    public void copyAssetFile(String fileName,String pathFileDest) throws IOException{

        InputStream in;
        try {
            in = this.getApplicationContext().getAssets().open(fileName);
        }catch (IOException e){
            Log.d("WARNING","ASSET NOT PRESENT");
            return;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(pathFileDest);
            byte[] buf = new byte[2048];
            int len;
            while ((len = in.read(buf))>0)
                out.write(buf,0,len);
        } finally {
            in.close();
            if (out != null) out.close();
        }
    }

    /**
     * Copies the asset into <external storage>/<pathDIR>/Config/ only when no file of that name
     * exists there, so a file already on the device is never replaced. The directory is created
     * when missing, as on a first start.
     */
    public void CreaFileNelPath(String fileName) throws IOException{

        // The target directory path ends with a separator, so appending fileName on the next line
        // gives the full file path.
        String path = Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.pathDIR) + File.separator + FileHelper.CONFIG_DIR + File.separator;
        String pathFile = path + fileName;
        File f = new File(pathFile);
        // The directory must exist before copyAssetFile opens a FileOutputStream inside it.
        FileHelper.createDirIfNotExists(new File(path));
        if (!f.exists())
            copyAssetFile(fileName, pathFile);
    }

    private void checkWriteExternalPathPermission(){
        // The request is asynchronous, so onCreate goes on and copies files before the user
        // answers.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Runtime permissions are asked to the user
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, LEM_PERMISSIONS_REQUEST_WRITE_READ_EXT_STORAGE);
        }
    }

    /**
     * A denial, or a cancelled dialog (empty grantResults), kills the whole process. A grant
     * recreates the screen, so onCreate copies the files again, now with the permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case LEM_PERMISSIONS_REQUEST_WRITE_READ_EXT_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    recreate();
                } else { //permission not granted
                    moveTaskToBack(true);
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(1);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On a first start without the permission, the copies below can fail. The IOException is
        // only logged, and the recreate() that follows a grant runs this code again.
        checkWriteExternalPathPermission();

        // Five fixed resource slots name the assets to copy, and an empty string skips a slot. All
        // five share one try, so the first IOException skips the copies after it.
        try {
            String fileName = getResources().getString(R.string.file2Copy);
            if (!"".equals(fileName))
                CreaFileNelPath(fileName);
            fileName = getResources().getString(R.string.file2Copy2);
            if (!"".equals(fileName))
                CreaFileNelPath(fileName);
            fileName = getResources().getString(R.string.file2Copy3);
            if (!"".equals(fileName))
                CreaFileNelPath(fileName);
            fileName = getResources().getString(R.string.file2Copy4);
            if (!"".equals(fileName))
                CreaFileNelPath(fileName);
            fileName = getResources().getString(R.string.file2Copy5);
            if (!"".equals(fileName))
                CreaFileNelPath(fileName);
        }catch (IOException e){
            Log.d("ERROR","IOException 1");
        }

        setContentView(R.layout.activity_main);


        final ActionBar actionBar = getActionBar();

        // Passing false asks the action bar to keep the tabs out of its main bar; see
        // embeddedTabs.
        embeddedTabs(actionBar, false);

        // The adapter and the tab loop below get this same list, so page i and tab i show the same
        // category.
        final ArrayList<Category> categories = parseJsonCategories();

        mMainPagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), categories);

        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mMainPagerAdapter);

        // Selecting a tab moves the pager; the page-change listener below does the reverse.
        ActionBar.TabListener tabListener = new ActionBar.TabListener(){

            public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
                mViewPager.setCurrentItem(tab.getPosition());

            }

            public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
            }

            public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
            }
        };

        // Tab labels are upper-cased with Locale.US, as MainPagerAdapter.getPageTitle does, so the
        // casing does not follow the device language.
        for (int i = 0; i < categories.size(); i++) {
            actionBar.addTab(actionBar.newTab().setText(categories.get(i).getName().toUpperCase(Locale.US)).setTabListener(tabListener));
        }

        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));

        // Swiping to another page selects the matching tab.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                getActionBar().setSelectedNavigationItem(position);
            }
        });

        // Starts on the first category.
        mViewPager.setCurrentItem(0);

    }



    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    public void printMap(HashMap<String, UsbDevice> mapDevices) {
        Iterator entries = mapDevices.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            UsbDevice device = ((UsbDevice) entry.getValue());

            entries.remove();
        }
    }


    /**
     * Chooses the asset by device language: the language "it" gives devices-it.json, and
     * devices.json is used when that asset does not exist. It expects a JSON array of objects,
     * each with id, name and a devices array of {productId, name}. It returns null if the asset
     * cannot be read or if any key is missing or has the wrong type.
     */
    private ArrayList<Category> parseJsonCategories() {


        String assetName;

        // Read language of device (eg. it) and open a corresponding file
        String language = Locale.getDefault().getLanguage();
        assetName = "devices-" + language + ".json";


        // The asset is opened and closed at once, only to test whether the localized file exists.
        try {
            //if not exist, use file without language extension (eg. it)
            getAssets().open(assetName).close();
        } catch (IOException e) {
            assetName = "devices.json";
        }

        String jsonCategories = "";
        try {
            InputStream inputStream = getAssets().open(assetName);
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();

            // The bytes are decoded with the platform's default charset.
            jsonCategories = new String(buffer);

        } catch (IOException e) {
            Log.d("JSON", e.getMessage());
            return null;
        }
        ArrayList<Category> categories = new ArrayList<>();
        try {
            JSONArray jsonArrayCategory = new JSONArray(jsonCategories);
            for (int i = 0; i < jsonArrayCategory.length(); i++) {
                JSONObject jsonCategory = jsonArrayCategory.getJSONObject(i);
                int id = jsonCategory.getInt("id");
                String name = jsonCategory.getString("name");

                // Both lists are filled in the same loop, so entry j of each list belongs to
                // device j.
                ArrayList<Integer> productIdList = new ArrayList<>();
                ArrayList<String> deviceNameList = new ArrayList<>();
                JSONArray jsonArrayDevice = jsonCategory.getJSONArray("devices");
                for (int j = 0; j < jsonArrayDevice.length(); j++) {
                    JSONObject jsonDevice = jsonArrayDevice.getJSONObject(j);
                    productIdList.add(jsonDevice.getInt("productId"));
                    deviceNameList.add(jsonDevice.getString("name"));
                }

                // Categories keep the order of the JSON array, and that order becomes the tab and
                // page order.
                categories.add(new Category(id, name, productIdList, deviceNameList));

            }
        } catch (JSONException e) {
            Log.d("JSON", e.getMessage());
            return null;
        }



        return categories;
    }

    /**
     * Uses reflection to call the action bar's hidden setHasEmbeddedTabs(b). For the support
     * ActionBarImplJB class, the lookup moves to its superclass. If an mActionBar field exists,
     * the action bar stored in it is used instead. Every reflection failure is caught and ignored,
     * so the bar stays as it was.
     */
    private void embeddedTabs(Object actionBar, boolean b) {
        Class<?> actionBarClass = actionBar.getClass();
        if ("android.support.v7.app.ActionBarImplJB".equals(actionBarClass.getName())) {
            actionBarClass = actionBarClass.getSuperclass();
        }
        try
        {
            Field actionBarField = actionBarClass.getDeclaredField("mActionBar");
            actionBarField.setAccessible(true);
            Object icsActionBar = actionBarField.get(actionBar);
            actionBarClass = icsActionBar.getClass();
            actionBar = icsActionBar;
        }
        catch (IllegalAccessException e){}
        catch (IllegalArgumentException e){}
        catch (NoSuchFieldException e){}

        try {
            // getDeclaredMethod searches only the resolved class itself, not its superclasses.
            Method method = actionBarClass.getDeclaredMethod("setHasEmbeddedTabs", boolean.class);
            method.setAccessible(true);
            method.invoke(actionBar, b);
        } catch (NoSuchMethodException e) {}
        catch (InvocationTargetException e) {}
        catch (IllegalAccessException e) {}
        catch (IllegalArgumentException e) {}
    }

}

// Stand-in for the outside file-chooser library: an activity, built in code, that lists the files
// of the _Rootpath folder matching _RegexFilenameFilter (folders too, tap to enter) sorted by name.
// Tapping a file returns it; with _SaveDialog a name field and an OK button return
// new File(folder, name) instead, the name given the _FileExtension extension when it lacks it. The result is RESULT_OK with _Results = ArrayList<File> of one file;
// back is RESULT_CANCELED.
package group.pals.android.lib.ui.filechooser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The names list backs the adapter, so showFolder clears and refills it in place, then notifies
 * the adapter; a trailing "/" marks a folder and sends a tap into it. In save mode, tapping a file
 * only copies its name into the field, and OK does nothing while the trimmed name is empty.
 * finishWith is the sole path to RESULT_OK.
 */
public class FileChooserActivity extends Activity {

    public static final String _Theme = "_Theme";
    public static final String _Rootpath = "_Rootpath";
    public static final String _RegexFilenameFilter = "_RegexFilenameFilter";
    public static final String _SaveDialog = "_SaveDialog";
    public static final String _FileExtension = "_FileExtension";
    public static final String _Results = "_Results";

    private File folder;
    private final ArrayList<String> names = new ArrayList<>();
    private ArrayAdapter<String> listAdapter;
    private EditText nameText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent.hasExtra(_Theme)) setTheme(intent.getIntExtra(_Theme, 0));
        super.onCreate(savedInstanceState);
        folder = (File) intent.getParcelableExtra(_Rootpath);
        final boolean save = intent.getBooleanExtra(_SaveDialog, false);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        ListView list = new ListView(this);
        listAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        list.setAdapter(listAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = names.get(position);
                if (name.endsWith("/")) {
                    folder = new File(folder, name.substring(0, name.length() - 1));
                    showFolder();
                } else if (save) {
                    nameText.setText(name);
                } else {
                    finishWith(new File(folder, name));
                }
            }
        });
        layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        if (save) {
            nameText = new EditText(this);
            nameText.setSingleLine();
            layout.addView(nameText);
            Button ok = new Button(this);
            ok.setText(android.R.string.ok);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String name = nameText.getText().toString().trim();
                    String extension = getIntent().getStringExtra(_FileExtension);
                    if (name.length() > 0 && extension != null
                            && !name.toLowerCase().endsWith("." + extension.toLowerCase())) {
                        name += "." + extension;
                    }
                    if (name.length() > 0) finishWith(new File(folder, name));
                }
            });
            layout.addView(ok);
        }
        setContentView(layout);
        showFolder();
    }

    private void showFolder() {
        setTitle(folder.getPath());
        String regex = getIntent().getStringExtra(_RegexFilenameFilter);
        names.clear();
        File[] files = folder.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) names.add(f.getName() + "/");
                else if (regex == null || f.getName().matches(regex)) names.add(f.getName());
            }
        }
        Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
        listAdapter.notifyDataSetChanged();
    }

    private void finishWith(File file) {
        ArrayList<File> results = new ArrayList<>();
        results.add(file);
        setResult(RESULT_OK, new Intent().putExtra(_Results, results));
        finish();
    }
}

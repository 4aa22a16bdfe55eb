/*
 * Reads the .apk files in the backup folder, sorts them and shows their names in a plain list,
 * with an empty label when there are none. Tapping a row hands that file to the system installer
 * through a FileProvider content URI, with read access granted to whichever app handles it.
 */
package tools.soft.softwareupdate.appbackuprestore.model;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tools.soft.softwareupdate.R;

/**
 * Lists the APK files in Constant.BACKUP_FOLDER; a tap asks the system to install (restore) one.
 */
public class BackupAppsListActivity extends Activity {

    /**
     * Filled in the same order as the names shown, so a row position picks the matching file.
     */
    List<File> backups = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_installapp);
        ((TextView) findViewById(R.id.title)).setText("Backup List");

        File[] files = new File(Constant.BACKUP_FOLDER).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".apk");
            }
        });
        List<String> names = new ArrayList<>();
        // listFiles returns null when the folder is missing or unreadable, and that case is
        // treated as no backups.
        if (files != null) {
            // Files sort by path, so the names appear in alphabetical order within the folder.
            Arrays.sort(files);
            for (File file : files) {
                backups.add(file);
                names.add(file.getName());
            }
        }
        TextView notext = (TextView) findViewById(R.id.notext);
        notext.setText("No backup found");
        // The label shows only when no APK was found.
        notext.setVisibility(backups.isEmpty() ? View.VISIBLE : View.GONE);

        ListView backup_list = (ListView) findViewById(R.id.applist);
        backup_list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        backup_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // getUriForFile needs a provider declared with the authority of the package name
                // plus ".fileprovider" that covers the backup folder; otherwise it throws.
                intent.setDataAndType(FileProvider.getUriForFile(BackupAppsListActivity.this,
                        getPackageName() + ".fileprovider", backups.get(position)),
                        "application/vnd.android.package-archive");
                // Without this flag the installer could not read the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            }
        });
    }
}

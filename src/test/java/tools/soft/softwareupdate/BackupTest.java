/*
 * Checks APK backup and restore under Robolectric. setUp points the shadowed external storage at
 * the parent of Constant.BACKUP_FOLDER and deletes that folder, so each test starts with no
 * backups. The main test installs two packages with Device.install, reaches the backup screen from
 * ApkManagerActivity, taps rows to copy their APKs, and compares the copies byte for byte. It then
 * opens the backup list and checks the install intent for one copy. The helpers open, tap and
 * assertCopy click buttons, click list rows and compare files; the other tests cover an already
 * granted permission, a copy whose source is gone, and an empty or absent folder.
 */
package tools.soft.softwareupdate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import tools.soft.softwareupdate.appbackuprestore.model.AppBackupActivity;
import tools.soft.softwareupdate.appbackuprestore.model.BackupAppsListActivity;
import tools.soft.softwareupdate.appbackuprestore.model.Constant;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    /**
     * Every copy is looked for here; assertCopy resolves file names against it.
     */
    private final File folder = new File(Constant.BACKUP_FOLDER);
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // BACKUP_FOLDER is fixed when Constant loads; keep the FileProvider's root on it.
        ShadowEnvironment.setExternalStorageDirectory(folder.getParentFile().toPath());
        // listFiles gives null when the folder does not exist yet, which ends the loop at once;
        // only files directly inside are deleted.
        File[] files = folder.listFiles();
        for (int i = 0; files != null && i < files.length; i++) files[i].delete();
        // Removing the folder itself lets emptyOrMissingFolderListsNoBackup start with no folder;
        // delete only succeeds once the folder is empty, hence the loop first.
        folder.delete();
    }

    @Test
    public void backupFromApkManagerThenRestoreFromBackupList() throws Exception {
        PackageInfo notes = Device.install("com.example.notes", "Notes", "2.0", false);
        PackageInfo camera = Device.install("com.example.camera", "Camera Plus", "1.0", false);
        Activity manager = Robolectric.buildActivity(ApkManagerActivity.class).setup().get();

        Activity backup = open(manager, R.id.img_appbackup, AppBackupActivity.class);
        // No permission was granted in this test, so opening the screen requests the first of
        // Constant.ALL_REQUIRED_PERMISSION.
        assertEquals(Constant.ALL_REQUIRED_PERMISSION[0], shadowOf(backup).getLastRequestedPermission().requestedPermissions[0]);
        tap(backup, notes.packageName);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Backup saved"));
        tap(backup, camera.packageName);
        // Two taps give exactly two files, each named package_version.apk, e.g. com.example.notes
        // with version 2.0 gives com.example.notes_2.0.apk.
        assertEquals(2, folder.list().length);
        assertCopy(notes, "com.example.notes_2.0.apk");
        File cameraCopy = assertCopy(camera, "com.example.camera_1.0.apk");

        Activity list = open(manager, R.id.img_backuplist, BackupAppsListActivity.class);
        // The no-backup text is hidden once the folder holds copies.
        assertEquals(View.GONE, list.findViewById(R.id.notext).getVisibility());
        ListView rows = list.findViewById(R.id.applist);
        assertEquals(2, rows.getCount());
        assertEquals(cameraCopy.getName(), rows.getItemAtPosition(0));
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Intent install = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The data URI must come from the app's FileProvider with authority packageName +
        // ".fileprovider" for the same file, and the read-grant flag lets the installer open it.
        assertEquals(FileProvider.getUriForFile(app, app.getPackageName() + ".fileprovider", cameraCopy), install.getData());
    }

    @Test
    public void grantedPermissionIsNotAskedAndAFailedCopySaysSo() throws Exception {
        shadowOf(app).grantPermissions(Constant.ALL_REQUIRED_PERMISSION);
        PackageInfo gone = Device.install("com.example.gone", "Gone", "1.0", false);
        // Deleting the source APK after install makes the copy fail, which the toast must report.
        new File(gone.applicationInfo.sourceDir).delete();
        Activity backup = Robolectric.buildActivity(AppBackupActivity.class).setup().get();
        assertNull(shadowOf(backup).getLastRequestedPermission());
        tap(backup, gone.packageName);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Backup failed"));
    }

    @Test
    public void emptyOrMissingFolderListsNoBackup() {
        assertNoBackup();
        folder.mkdirs();
        assertNoBackup();
    }

    private static void assertNoBackup() {
        Activity list = Robolectric.buildActivity(BackupAppsListActivity.class).setup().get();
        assertEquals(View.VISIBLE, list.findViewById(R.id.notext).getVisibility());
    }

    /**
     * Clicks the button, checks that the next started intent targets screen, and builds that
     * screen from the same intent so its extras reach it.
     */
    private static Activity open(Activity from, int button, Class<? extends Activity> screen) {
        from.findViewById(button).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /**
     * Fails unless the copy in folder has exactly the bytes of the package's sourceDir file;
     * returns the copy for later checks.
     */
    private File assertCopy(PackageInfo app, String name) throws Exception {
        File copy = new File(folder, name);
        assertArrayEquals(Files.readAllBytes(new File(app.applicationInfo.sourceDir).toPath()), Files.readAllBytes(copy.toPath()));
        return copy;
    }

    private static void tap(Activity backup, String packageName) {
        ListView rows = backup.findViewById(R.id.applist);
        // Scans rows from 0 until the row's PackageInfo has the name, so the package must be
        // listed; position and id are both that index.
        int i = 0;
        while (!((PackageInfo) rows.getItemAtPosition(i)).packageName.equals(packageName)) i++;
        rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
    }
}

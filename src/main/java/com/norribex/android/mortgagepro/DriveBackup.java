package com.norribex.android.mortgagepro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.InputType;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;

import com.google.android.gms.tasks.Task;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.User;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Handles save and load preference via Google Drive
 */
public class DriveBackup {

    private FragmentActivity activity;
    private LoanSettings settings;
    private Toast toast;
    private TabsController uiState;
    private LocaleFormatter prefsHelper;

    // Mode for Google Drive operations
    private int mode;
    private static int BACKUP_MODE = 0;
    private static int RESTORE_MODE = 1;

    // Data for send or receive to Drive
    private int itemCount, selectedCount, restoreCount, uploadedCount, completedCount, fileCount;

    private List<File> backupFiles;
    private List<String> fileNames, itemNames;
    private ArrayList<Integer> selectedItems;
    private String backupName, tempName;

    private DriveRepository driveService;

    public DriveBackup(FragmentActivity activity, LoanSettings settings, TabsController uiState,
                       LocaleFormatter prefsHelper) {
        this.activity = activity;
        this.settings = settings;
        this.uiState = uiState;
        this.prefsHelper = prefsHelper;
    }

    /**
     * Creates and shows a simple toast message for Drive operations
     *
     * @param message Text to display
     */
    private void showToast(CharSequence message) {
        // The toast is kept in a field so the completion and error handlers can cancel it early.
        toast = Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Creates and displays a multiselect dialog for the user to choose the loans
     * to backup.  Called internally after user enters a name for the backup.
     */
    private void showBackupDialog() {
        // Retrieve the list of loan preference files
        backupFiles = new ArrayList<>();
        fileNames = new ArrayList<>();
        itemNames = new ArrayList<>();
        selectedItems = new ArrayList<>();

        File mortgageFile = null;
        String fName;
        int loanCount = 0;
        // The activity must be a Mortgage, because its prefsDirectory holds the loan files.
        File[] fileList = ((Mortgage) activity).prefsDirectory.listFiles(); // Get files in folder

        // listFiles returns null when the directory cannot be read. Nothing can be backed up then.
        if (fileList == null) {
            prefsHelper.showError(activity.getString(R.string.d_noloanaccess));
            return;
        }

        for (File file : fileList) {  // Check each file
            fName = file.getName();

            if (fName.contentEquals(Mortgage.mortgageFileName)) {  // Default and Settings
                mortgageFile = file;
            }

            if (fName.startsWith(Mortgage.loanFilePrefix)) {  // Add loan name to backup list
                backupFiles.add(file);
                fileNames.add(fName);
                // Strips the loan prefix and the last 4 characters (the extension), leaving the
                // loan name shown to the user.
                fName = fName.substring(Mortgage.loanPrefixLength, fName.length() - Mortgage.fileExtension.length());
                itemNames.add(fName);
                loanCount++;
            }
        }

        // Always show default loan first - also Settings
        backupFiles.add(0, mortgageFile);
        fileNames.add(0, Mortgage.mortgageFileName);
        itemNames.add(0, activity.getString(R.string.d_defaultplussettings));
        loanCount++;

        boolean[] items = new boolean[loanCount];

        // Every entry starts checked. selectedItems and selectedCount must match the items array,
        // because the listener below only adjusts them on changes.
        for (int index = 0; index < loanCount; index++) {
            items[index] = true;  // By default, all selected
            selectedItems.add(index);
        }

        itemCount = loanCount;
        selectedCount = loanCount;

        // Create the dialog and display it
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.d_backup);
        // selectedCount must always equal the size of selectedItems. uploadFile compares it with
        // the number of finished uploads to detect completion.
        builder.setMultiChoiceItems(itemNames.toArray(new CharSequence[0]), items, (dialog, which, isChecked) -> {
            if (isChecked) {  // Add to backup list
                selectedItems.add(which);
                selectedCount++;
            } else if (selectedItems.contains(which)) {  // Remove from backup list
                // Integer.valueOf makes this call remove(Object), which removes the value; a plain
                // int would call remove(int) and drop whatever entry sits at that position.
                selectedItems.remove(Integer.valueOf(which));
                selectedCount--;
            }
        });

        // Start the upload on positive button click
        builder.setPositiveButton(R.string.d_backup, (dialog, which) -> {
            // With nothing checked, the dialog just closes and nothing is uploaded.
            if (selectedCount > 0) {  // Ensure at least one loan selected
                showToast(activity.getString(R.string.d_backupinprogress));
                startBackupUpload();
            }
        });

        builder.setNegativeButton(R.string.d_cancel, (dialog, which) -> {
        });
        builder.show();  // Show the dialog
    }

    /**
     * Shows a dialog where the user can enter the folder name for the backup.
     * Uses internal onclick listeners to handle Cancel or OK.  After name entered,
     * the user selects the files to upload.
     */
    private void showBackupNameDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.d_nameforbackup);

        // Setup input field
        final EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        builder.setView(input);

        builder.setNegativeButton(R.string.d_cancel, (dialog, which) -> dialog.cancel());

        builder.setPositiveButton(R.string.d_ok, (dialog, which) -> {
            backupName = input.getText().toString();

            // A name made only of whitespace is rejected, and the dialog closes without going on.
            if (!backupName.isEmpty() && backupName.trim().length() > 0) {
                showBackupDialog();
            }
        });

        builder.show();
    }

    /**
     * Recursive method to find and select a Drive folder to use for restore.
     * Presents a dialog containing a list of all items in the current folder.
     * Clicking one of the list items goes to that folder.  If the folder
     * contains loan data, the restore process is initiated.
     */
    private void openDriveFolder(String folderId) {
        if (driveService != null) {
            Task<FileList> query = driveService.listFiles(folderId);

            query.addOnSuccessListener(fileList -> {
                ArrayList<String> filenameList = new ArrayList<>();
                boolean mortgageFound = false;
                boolean folderFound = false;

                for (com.google.api.services.drive.model.File dataFile : fileList.getFiles()) {  // Examine each file
                    String fName = dataFile.getName();
                    filenameList.add(fName);

                    // This is the Drive MIME type for folders. A folder with no main mortgage file
                    // lets the user browse deeper.
                    if (dataFile.getMimeType().compareTo("application/vnd.google-apps.folder") == 0) {
                        folderFound = true;
                    }

                    // The search stops at the main mortgage file, so filenameList may be partial.
                    // It is only shown when that file is absent, and then it holds every entry.
                    if (fName.compareTo(Mortgage.mortgageFileName) == 0) {
                        // Mortgage data located - proceed with restore
                        mortgageFound = true;
                        break;
                    }
                }

                if (mortgageFound) {  // Start the restore process
                    showRestoreDialog(folderId);
                } else if (!folderFound) {  // No loan data and no folders here
                    prefsHelper.showError(activity.getString(R.string.d_noloansload));
                } else {  // Shows folder contents and select folder for restore
                    final String[] filenameArray = filenameList.toArray(new String[filenameList.size()]);

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    // Every entry was added in listing order, so the clicked position selects the
                    // same entry from fileList. Any item, not only a folder, is opened again.
                    builder.setItems(filenameArray, (dialog, index) ->
                            openDriveFolder(fileList.getFiles().get(index).getId()));
                    builder.show();
                }
            });

            query.addOnFailureListener(exception -> prefsHelper.showError(activity.getString(R.string.d_unableconnectdrive) + " (1)"));
        }
    }

    /**
     * Presents the user with a message before searching root folder on Drive
     * for restore operation.
     */
    private void showRootFolderPicker() {
        // "root" is the Drive alias for the top of the user's My Drive.
        new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.m_info))
                .setIcon(android.R.drawable.ic_dialog_info).setMessage(R.string.d_foldertorestore)
                .setPositiveButton(activity.getString(R.string.d_ok), (dialog, which) -> openDriveFolder("root")).show();
    }

    /**
     * Uploads the files that the user selected to the new folder on Drive.
     *
     * @param parentFolderId Id for folder on Drive
     */
    private void uploadSelectedFiles(String parentFolderId) {
        // The counter is reset for each backup run, before any upload can finish.
        uploadedCount = 0;

        // Walking positions in order uploads the checked files in list order. Positions must match
        // backupFiles and fileNames.
        for (int index = 0; index < itemCount; index++) {
            if (selectedItems.contains(index)) {
                uploadFile(parentFolderId, fileNames.get(index), backupFiles.get(index));
            }
        }
    }

    /**
     * Initializes the sign-in activity for Drive
     */
    private void requestSignIn() {
        // The drive.file scope only reaches files this app created or the user opened with it.
        // Request code 70 is what the host activity receives, and it must pass that result on to
        // onSignInResult.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail().requestScopes(new Scope(DriveScopes.DRIVE_FILE)).build();
        GoogleSignInClient client = GoogleSignIn.getClient(activity, options);

        activity.startActivityForResult(client.getSignInIntent(), 70);
    }

    /**
     * Requests access to the Drive file scope.  If it is available, proceeds without
     * displaying the sign in activity.
     */
    private void ensureSignedIn() {
        Set<Scope> requiredScopes = new HashSet<>(1);
        requiredScopes.add(new Scope(DriveScopes.DRIVE_FILE));
        final GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(activity);

        // A saved account is reused only if it already holds the Drive scope. Otherwise the
        // sign-in screen is shown.
        if (signInAccount != null && signInAccount.getGrantedScopes().containsAll(requiredScopes))
            initDriveService(signInAccount);
        else
            requestSignIn();
    }

    /**
     * Reads preferences XML file and returns as string
     *
     * @param prefsFile Preferences file
     * @return Preference data as string, or null when the file can't be read
     */
    public String readFileText(File prefsFile) {
        String returnString;

        // Lines are rejoined with "\n", so every line, including the last, ends with a newline. On
        // a read error null is returned after the message.
        // The file is read with the platform default charset, the same one used by getBytes
        // when restoring.
        try (InputStream fStream = new FileInputStream(prefsFile);
             BufferedReader fReader = new BufferedReader(new InputStreamReader(fStream))) {
            String newLine;
            newLine = fReader.readLine();
            StringBuilder fBuilder = new StringBuilder();

            while (newLine != null) {
                fBuilder.append(newLine).append("\n");
                newLine = fReader.readLine();
            }
            returnString = fBuilder.toString();
        } catch (IOException e) {
            returnString = null;
            prefsHelper.showError(activity.getString(R.string.d_noloanaccess) + " (1)");
        }
        return returnString;
    }

    /**
     * Initiates upload process to Drive.  A new folder is created using the backup name
     * entered by the user.  The upload step continues if the folder is successfully created.
     */
    public void startBackupUpload() {
        // driveService is set only in initDriveService, and this is reached only after that
        // through the backup dialogs.
        Task<String> query = driveService.createFolder(backupName);
        query.addOnSuccessListener(folderId -> uploadSelectedFiles(folderId));

        query.addOnFailureListener(exception -> {
            toast.cancel();
            prefsHelper.showError(activity.getString(R.string.d_errordrivefolder));
        });
    }

    /**
     * Processes the result from the Drive sign-in activity.
     *
     * @param resultCode Result - success or cancel
     * @param data       Data returned from sign-in activity
     */
    public void onSignInResult(int resultCode, Intent data) {
        // The flag stays true unless an account is actually obtained, so every failure path shows
        // the same error.
        boolean signInError = true;

        if (resultCode != Activity.RESULT_OK) {  // Error with signing in
            prefsHelper.showError(activity.getString(R.string.d_unableconnectdrive));
            return;
        }

        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

        if (task.isSuccessful()) {  // Attempt to get account and init Drive
            GoogleSignInAccount account = task.getResult();

            if (account != null) {
                signInError = false;  // Signed in OK
                initDriveService(account);
            }
        }

        if (signInError) {
            prefsHelper.showError(activity.getString(R.string.d_unableconnectdrive));
        }
    }

    /**
     * Sets up Drive service and ensures permission to read/write files.
     *
     * @param signInAccount Account used to sign in to Drive
     */
    public void initDriveService(GoogleSignInAccount signInAccount) {
        // Use the account to authenticate access
        com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential credential =
                com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential.usingOAuth2(activity, Collections.singleton(DriveScopes.DRIVE_FILE));
        credential.setSelectedAccount(signInAccount.getAccount());
        com.google.api.services.drive.Drive googleService = new com.google.api.services.drive.Drive.Builder(new com.google.api.client.http.javanet.NetHttpTransport(), new com.google.api.client.json.gson.GsonFactory(), credential)
                .setRootUrl(System.getProperty("drive.rootUrl", com.google.api.services.drive.Drive.DEFAULT_ROOT_URL))
                .setApplicationName(activity.getString(R.string.mf_appname)).build();

        // Create the DriveRepository wrapper to do file operations
        driveService = new DriveRepository(googleService);
        Task<User> query = driveService.fetchUser();

        query.addOnSuccessListener(user -> {
            if (mode == BACKUP_MODE) {  // Start backup process
                ((Mortgage) activity).saveCurrentLoan();
                showBackupNameDialog();
            }

            if (mode == RESTORE_MODE) {  // Start folder picker for restore
                showRootFolderPicker();
            }
        });

        // If the access check fails, sign-in is requested again instead of showing an error.
        query.addOnFailureListener(exception -> requestSignIn());
    }

    /**
     * Downloads preferences file from Drive, pushes it to temporary preferences file, and
     * then sets the actual file to be used for calculations.  Displays success or error
     * message after processing.  Runs once for each file.
     *
     * @param dataFile Object used to get the Drive file
     */
    void downloadBackupFile(com.google.api.services.drive.model.File dataFile) {
        Task<androidx.core.util.Pair<String, String>> query = driveService.readFile(dataFile.getId());

        query.addOnSuccessListener(fileInfoAndContent -> {
            // Show error message if download failed
            if (fileInfoAndContent.first == null || fileInfoAndContent.second == null) {
                prefsHelper.showError(activity.getString(R.string.d_errorrestorefile) + " (4)");
                return;
            }

            String name = fileInfoAndContent.first;
            String content = fileInfoAndContent.second;
            // The platform keeps every preferences file it has read for the rest of the process,
            // so each temporary file needs a name not used before: the time in nanoseconds.
            tempName = String.valueOf(System.nanoTime());

            // Create temporary file so data can be read using preferences method
            File prefsPath = new File(((Mortgage) activity).prefsDirectory, tempName + Mortgage.fileExtension);

            try (OutputStream oStream = new FileOutputStream(prefsPath)) {
                oStream.write(content.getBytes());
                oStream.flush();
            } catch (IOException e) {
                // Nothing was downloaded to restore, so the loan is left as it is.
                prefsHelper.showError(activity.getString(R.string.d_errorrestorefile) + " (3)");
                return;
            }

            // Replace loan file with downloaded settings
            restorePreferences(name);
            completedCount++;

            // completedCount rises once per finished download, and restoreCount is the number
            // checked. The active loan is reloaded and success shown only after the last one, so a
            // failed download means no success message.
            if (completedCount == restoreCount) {  // Data download complete
                ((Mortgage) activity).loadActiveLoan();  // Set correct loan for calculations
                if (toast != null) {
                    toast.cancel();
                }

                prefsHelper.showInfo(activity.getString(R.string.d_restoresuccess));
            }
        });

        query.addOnFailureListener(exception -> prefsHelper.showError(activity.getString(R.string.d_errorrestorefile) + " (5)"));
    }

    /**
     * Initiates the asynchronous process to upload a file to Drive.  Presents an error message
     * if the upload fails.
     *
     * @param folderId    Id of the Drive folder
     * @param filename    Name of the file on Drive
     * @param dataFile    File object of the local file.
     */
    void uploadFile(String folderId, String filename, File dataFile) {
        String text = readFileText(dataFile);
        // An unreadable loan file is not uploaded, so the backup is not reported as created.
        if (text == null) {
            return;
        }
        Task<String> query = driveService.createFile(folderId, filename, text);

        query.addOnSuccessListener(fileId -> {
            uploadedCount++;

            // Completion is detected when the number of finished uploads equals selectedCount. A
            // failed upload never increments the count, so the success message is then not shown.
            if (uploadedCount == selectedCount) {
                toast.cancel();
                prefsHelper.showInfo("'" + backupName + "' " + activity.getString(R.string.d_createdondrive));
            }
        });

        query.addOnFailureListener(exception -> {
            toast.cancel();
            prefsHelper.showError(activity.getString(R.string.d_errorwritedrive));
        });
    }

    /**
     * Displays the choices for backup or restore.
     */
    public void showBackupRestoreChoice() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setItems(R.array.d_backuprestore, (dialog, which) -> {
            // The first choice in the array is backup, and any other choice is restore.
            mode = (which == 0) ? BACKUP_MODE : RESTORE_MODE;
            ensureSignedIn();
        });

        dialogBuilder.show();
    }

    /**
     * Creates and shows a multiselect dialog for the user to choose the loans to restore.
     * Called internally after user selects the folder on Drive and Drive service is started.
     */
    public void showRestoreDialog(String folderId) {
        if (driveService != null) {
            Task<FileList> query = driveService.listXmlFiles(folderId);
            query.addOnSuccessListener(fileList -> {
                List<com.google.api.services.drive.model.File> fileObjects = new ArrayList<>();
                itemNames = new ArrayList<>();
                String fName;
                String displayName = "null";
                restoreCount = 0;

                for (com.google.api.services.drive.model.File dataFile : fileList.getFiles()) {  // Go through the files
                    fName = dataFile.getName();

                    // Only loan files with the expected prefix and extension, plus the main
                    // mortgage file, are offered. Positions in fileObjects and itemNames stay
                    // aligned with the dialog items.
                    if ((fName.startsWith(Mortgage.loanFilePrefix) && fName.endsWith(Mortgage.fileExtension))
                            || fName.contentEquals(Mortgage.mortgageFileName)) {
                        fileObjects.add(dataFile);  // Keep track of file objects

                        if (fName.contentEquals(Mortgage.mortgageFileName)) {
                            displayName = activity.getString(R.string.d_defaultplussettings);
                        } else if (fName.startsWith(Mortgage.loanFilePrefix)) {
                            displayName = fName.substring(Mortgage.loanPrefixLength, fName.length() - Mortgage.fileExtension.length());
                        }

                        itemNames.add(displayName);
                        restoreCount++;
                    }
                }

                // Store total number of files
                fileCount = restoreCount;

                // A folder with no restorable files shows an error, and no dialog appears.
                if (restoreCount == 0) {  // No loan data - just exit
                    prefsHelper.showError(activity.getString(R.string.d_errorreadfiles));
                    return;
                }

                // Initialize the item boolean array for multi choice dialog.  Add each to selectedItems.
                ArrayList<Integer> selectedItems = new ArrayList<>();
                boolean[] items = new boolean[restoreCount];
                for (int index = 0; index < restoreCount; index++) {
                    items[index] = true; // By default, all selected
                    selectedItems.add(index);
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.d_restore);

                // Handle the user clicking on a checkbox
                builder.setMultiChoiceItems(itemNames.toArray(new CharSequence[0]), items, (dialog, which, isChecked) -> {
                    if (isChecked) {  // Add/remove from download list
                        selectedItems.add(which);
                        restoreCount++;
                    } else if (selectedItems.contains(which)) {
                        selectedItems.remove(Integer.valueOf(which));
                        restoreCount--;
                    }
                });

                // Start the download on positive button click
                builder.setPositiveButton(R.string.d_restore, (dialog, which) -> {
                    // The counter is reset before each restore, so the completion check in
                    // downloadBackupFile starts from zero.
                    completedCount = 0;

                    // With nothing checked, the dialog closes and nothing is downloaded.
                    if (restoreCount > 0) {  // Download files if at least one is selected
                        showToast(activity.getString(R.string.d_restoreinprogress));

                        for (int index = 0; index < fileCount; index++) {  // Check each element
                            if (selectedItems.contains(index)) {
                                downloadBackupFile(fileObjects.get(index));
                            }
                        }
                    }
                });

                builder.setNegativeButton(R.string.d_cancel, (dialog, which) -> {
                });
                builder.show();  // Show the dialog
            });

            query.addOnFailureListener(exception -> prefsHelper.showError(activity.getString(R.string.d_unableconnectdrive) + " (2)"));
        }
    }

    /**
     * Copies the values from the temporary preferences file into the loan's preferences
     * and deletes the temporary file
     *
     * @param fileName Name of the preferences file to replace
     */
    void restorePreferences(String fileName) {
        // Initialize the shared preferences files to read from and to write to
        SharedPreferences restorePrefs, currentPrefs;

        // The main file maps to the activity's own preferences (getPreferences); each loan file
        // maps to a named preferences file.
        if (fileName.contentEquals(Mortgage.mortgageFileName)) {
            currentPrefs = activity.getPreferences(Context.MODE_PRIVATE);
        } else {
            // The name without its 4-character extension is the SharedPreferences name. For
            // example, a 14-character file name becomes the name made of its first 10 characters.
            String prefsName = fileName.substring(0, fileName.length() - Mortgage.fileExtension.length());
            currentPrefs = activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }

        // The temporary file was written into prefsDirectory under tempName plus the extension, so
        // it opens here as a SharedPreferences file of that name.
        restorePrefs = activity.getSharedPreferences(tempName, Context.MODE_PRIVATE);

        // Setup to write the current preferences
        SharedPreferences.Editor editor = currentPrefs.edit();
        // Everything is cleared first, so keys missing from the backup do not survive from the
        // current loan. Every key below is rewritten, with a default when the backup lacks it.
        editor.clear();

        if (fileName.contentEquals(Mortgage.mortgageFileName)) {  // Set default & settings
            // For the main file, settings the backup lacks fall back to the current UI and
            // settings state, not to fixed values.
            editor.putBoolean("isFirstRun", restorePrefs.getBoolean("isFirstRun", true));
            editor.putBoolean("showCalcModeMessage", restorePrefs.getBoolean("showCalcModeMessage", true));
            editor.putString("activeloan", restorePrefs.getString("activeloan", settings.getActiveLoan()));

            editor.putInt("activetab", restorePrefs.getInt("activetab", uiState.tabHost.getCurrentTab()));
            editor.putInt("inputactivetableview", restorePrefs.getInt("inputactivetableview", uiState.fragmentOne.inputTableView.getActiveView()));
            editor.putInt("tableactivetableview", restorePrefs.getInt("tableactivetableview", uiState.tableFragment.tableView.getActiveView()));
            editor.putInt("graphactivetableview", restorePrefs.getInt("graphactivetableview", uiState.graphFragment.graphTable.getActiveView()));
            editor.putInt("matablesb", restorePrefs.getInt("matablesb", uiState.tableFragment.periodTable.getSeekBarProgress()));
            editor.putInt("mptablesb", restorePrefs.getInt("mptablesb", uiState.tableFragment.paymentTable.getSeekBarProgress()));

            editor.putInt("advancedmode", restorePrefs.getInt("advancedmode", settings.getAdvancedMode()));
            editor.putString("showyearmode", restorePrefs.getString("showyearmode", String.valueOf(settings.getYearDisplayMode())));
            editor.putString("showmonthmode", restorePrefs.getString("showmonthmode", String.valueOf(settings.getMonthDisplayMode())));
            editor.putString("agraphmode", restorePrefs.getString("agraphmode", String.valueOf(settings.getGraphMode())));
            editor.putString("colourmode", restorePrefs.getString("colourmode", String.valueOf(settings.getColourMode())));
            editor.putString("keymode", restorePrefs.getString("keymode", String.valueOf(settings.getKeyMode())));
            editor.putString("currencymode", restorePrefs.getString("currencymode", String.valueOf(settings.getLocale())));
            editor.putString("calcapp", restorePrefs.getString("calcapp", settings.getCalcApp()));
            editor.putString("stackmode", restorePrefs.getString("stackmode", String.valueOf(settings.getStackMode())));
        }

        // Main inputs
        editor.putString("payfreq", restorePrefs.getString("payfreq", "0"));
        editor.putString("amortform", restorePrefs.getString("amortform", "0"));
        editor.putString("pmimode", restorePrefs.getString("pmimode", "0"));
        prefsHelper.putDouble(editor, "manualpmi", prefsHelper.getDouble(restorePrefs, "manualpmi", 0));
        editor.putString("extrapaymode", restorePrefs.getString("extrapaymode", "0"));
        editor.putString("intchangemode", restorePrefs.getString("intchangemode", "0"));
        editor.putString("beginendmode", restorePrefs.getString("beginendmode", "0"));
        editor.putString("roundmode", restorePrefs.getString("roundmode", "0"));
        editor.putString("showtermmode", restorePrefs.getString("showtermmode", "0"));
        editor.putString("taxmode", restorePrefs.getString("taxmode", "0"));
        editor.putString("insmode", restorePrefs.getString("insmode", "0"));
        editor.putString("calcmode", restorePrefs.getString("calcmode", "3"));
        editor.putString("loantype", restorePrefs.getString("loantype", "0"));

        prefsHelper.putDouble(editor, "property", prefsHelper.getDouble(restorePrefs, "property", 100000));
        prefsHelper.putDouble(editor, "downpay", prefsHelper.getDouble(restorePrefs, "downpay", 0.0));
        prefsHelper.putDouble(editor, "downpayper", prefsHelper.getDouble(restorePrefs, "downpayper", 0.0));
        editor.putString("downpaymode", restorePrefs.getString("downpaymode", "0"));
        prefsHelper.putDouble(editor, "principal", prefsHelper.getDouble(restorePrefs, "principal", 100000));
        editor.putInt("interest", restorePrefs.getInt("interest", 5000));
        editor.putInt("months", restorePrefs.getInt("months", 360));
        prefsHelper.putDouble(editor, "payment", prefsHelper.getDouble(restorePrefs, "payment", 1.0));
        editor.putInt("startday", restorePrefs.getInt("startday", settings.getStartDay()));
        editor.putInt("startmonth", restorePrefs.getInt("startmonth", settings.getStartMonth()));
        editor.putInt("startyear", restorePrefs.getInt("startyear", settings.getStartYear()));
        prefsHelper.putDouble(editor, "hoa", prefsHelper.getDouble(restorePrefs, "hoa", 0));
        prefsHelper.putDouble(editor, "other", prefsHelper.getDouble(restorePrefs, "other", 0));
        editor.putInt("balloonmonth", restorePrefs.getInt("balloonmonth", 60));
        prefsHelper.putDouble(editor, "monthextra", prefsHelper.getDouble(restorePrefs, "monthextra", 0));
        prefsHelper.putDouble(editor, "sixmonthextra", prefsHelper.getDouble(restorePrefs, "sixmonthextra", 0));
        prefsHelper.putDouble(editor, "yearextra", prefsHelper.getDouble(restorePrefs, "yearextra", 0));
        prefsHelper.putDouble(editor, "onceextra", prefsHelper.getDouble(restorePrefs, "onceextra", 0));
        editor.putInt("extrafter1", restorePrefs.getInt("extrafter1", 0));
        editor.putInt("extrafter2", restorePrefs.getInt("extrafter2", 0));
        editor.putInt("extrafter3", restorePrefs.getInt("extrafter3", 0));
        editor.putInt("extrafter4", restorePrefs.getInt("extrafter4", 0));

        // Backups with versionCode 61 or lower, or with no versionCode (read as 0), stored 0 for
        // an unset monthly rate. Those zeros become -1, the value also used when the key is
        // missing.
        int prevVersionCode = restorePrefs.getInt("versionCode", 0);
        for (int index = 1; index <= 50; index++) {  // Interest rate at month
            String indexString = String.valueOf(index);
            int rateValue = restorePrefs.getInt("interest" + indexString, -1);
            // Any rate other than 0 is copied unchanged for every version.
            if ((prevVersionCode <= 61) && (rateValue == 0)) { // Switch to unspecified value
                rateValue = -1;
            }
            editor.putInt("interest" + indexString, rateValue);
        }

        // Extra payment 1-50 at selected month or year
        for (int index = 1; index <= 50; index++) {
            String indexString = String.valueOf(index);
            prefsHelper.putDouble(editor, ("extpay" + indexString), (prefsHelper.getDouble(restorePrefs, "extpay" + indexString, 0)));
            editor.putInt(("extpay" + indexString + "sm"), restorePrefs.getInt(("extpay" + indexString + "sm"), 0));
            editor.putInt(("extpay" + indexString + "em"), restorePrefs.getInt(("extpay" + indexString + "em"), 0));
            editor.putInt(("interest" + indexString + "sm"), restorePrefs.getInt(("interest" + indexString + "sm"), 0));
            editor.putInt(("interest" + indexString + "em"), restorePrefs.getInt(("interest" + indexString + "em"), 0));
        }

        for (int index = 1; index <= 10; index++) {  // Fixed schedule from month-month
            String indexString = String.valueOf(index);
            // Fixed payments default to -1 when missing, unlike the other amounts, which default
            // to 0.
            prefsHelper.putDouble(editor, ("fixpay" + indexString), prefsHelper.getDouble(restorePrefs, "fixpay" + indexString, -1));
            editor.putInt(("fixpay" + indexString) + "sm", restorePrefs.getInt(("fixpay" + indexString) + "sm", 0));
            editor.putInt(("fixpay" + indexString) + "em", restorePrefs.getInt(("fixpay" + indexString) + "em", 0));
        }

        editor.putInt("intonlysm", restorePrefs.getInt("intonlysm", 0));  // Interest Only
        editor.putInt("intonlyem", restorePrefs.getInt("intonlyem", 0));
        prefsHelper.putDouble(editor, "tax", prefsHelper.getDouble(restorePrefs, "tax", 0));             // Tax
        prefsHelper.putDouble(editor, "insurance", prefsHelper.getDouble(restorePrefs, "insurance", 0)); // Insurance
        prefsHelper.putDouble(editor, "varate", prefsHelper.getDouble(restorePrefs, "varate", 0));  // Variable interest
        // apply writes to disk asynchronously. The values from the temporary preferences are
        // already copied into the editor, so deleting its file below does not affect them.
        editor.apply();

        // Remove the temporary file from the prefsDirectory
        File restoreFile = new File(((Mortgage) activity).prefsDirectory, tempName + Mortgage.fileExtension);
        restoreFile.delete();
    }
}

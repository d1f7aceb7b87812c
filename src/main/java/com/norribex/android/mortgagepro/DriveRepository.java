package com.norribex.android.mortgagepro;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.User;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Repository that handles interaction with Google Drive.
 */
class DriveRepository {

    /**
     * Every method passes this one single-thread executor, whose jobs run one at a time in
     * submission order.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();
    private final Drive driveClient;

    DriveRepository(Drive driveClientParam) {
        driveClient = driveClientParam;
    }

    // Returns a task that fetches the user information.
    Task<User> fetchUser() {
        return Tasks.call(
                this.executor,
                () -> driveClient.about().get().setFields("user").execute().getUser());
    }

    // Returns a task that creates a folder in Google Drive and yields its ID.
    Task<String> createFolder(String title) {
        return Tasks.call(
                this.executor,
                () -> {
                    File changeSet = new File();
                    // The single parent "root" puts the new folder at the top level of the drive.
                    changeSet.setParents(Collections.singletonList("root"));
                    changeSet.setMimeType("application/vnd.google-apps.folder" );
                    changeSet.setName(title);
                    File folder = driveClient.files().create(changeSet).execute();

                    // A null reply becomes an IOException, so the task fails instead of yielding a
                    // null id.
                    if (folder == null) {
                        throw new IOException("Null result when requesting folder creation.");
                    }

                    return folder.getId();
                });
    }

    // Returns a task that lists the non-trashed files in a folder.
    Task<FileList> listFiles(String folderId) {
        return Tasks.call(
                this.executor,
                () -> {
                    Drive.Files.List querytask = driveClient.files().list();
                    querytask.setSpaces("drive");
                    // The id is escaped and then wrapped in single quotes. Unescaped, a quote in
                    // the id would end the literal and change the query. Only direct children that
                    // are not in the trash match.
                    querytask.setQ("'"+escapeQuery(folderId)+"' in parents and trashed = false");
                    return querytask.execute();
                });
    }

    // Returns a task that creates a file in Google Drive and yields its ID.
    // filelocation e.g. 'root' in its simplest form... or folder ID...
    Task<String> createFile(String filelocation, String filename, String fileContents) {
        return Tasks.call(
                this.executor,
                () -> {
                    File changeSet = new File();
                    // filelocation is the only parent: "root" or a folder ID.
                    changeSet.setParents(Collections.singletonList(filelocation));
                    // The metadata type is text/xml so that listXmlFiles matches the file. The
                    // content itself is passed as text/plain.
                    changeSet.setMimeType("text/xml" );
                    changeSet.setName(filename);
                    com.google.api.client.http.ByteArrayContent mediaContent = com.google.api.client.http.ByteArrayContent.fromString("text/plain", fileContents);

                    File file = driveClient.files().create(changeSet, mediaContent).execute();

                    if (file == null) {
                        throw new IOException("Null result when requesting file creation.");
                    }

                    return file.getId();
                });
    }

    // Returns a task that lists the non-trashed XML files in a folder.
    Task<FileList> listXmlFiles(String folderId) {
        return Tasks.call(
                this.executor,
                () -> {
                    Drive.Files.List querytask = driveClient.files().list();
                    querytask.setSpaces("drive");
                    // This is the same query as listFiles plus a MIME type filter. Files created
                    // by createFile carry text/xml, so they match.
                    querytask.setQ("'"+escapeQuery(folderId)+"' in parents and trashed = false and mimeType='text/xml'");
                    return querytask.execute();
                });
    }

    // Returns a task that reads a file's name and its contents.
    Task<androidx.core.util.Pair<String, String>> readFile(String id) {
        return Tasks.call(
                this.executor,
                () -> {
                    // The name and the contents come from two separate calls on the same id.
                    String title = driveClient.files().get(id).execute().getName();
                    InputStream inputStream = driveClient.files().get(id).executeMediaAsInputStream();

                    try (BufferedReader r = new BufferedReader(new InputStreamReader(inputStream))) {
                        StringBuilder total = new StringBuilder();
                        String line;
                        // readLine drops line terminators, so each line gets "\n" back, as
                        // DriveBackup.readFileText wrote it.
                        while ((line = r.readLine()) != null) {
                            total.append(line).append("\n");
                        }
                        return androidx.core.util.Pair.create(title, total.toString());
                    } finally {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    }
                });
    }

    // Escapes backslashes and single quotes for use inside a quoted Drive query value.
    private static String escapeQuery(String value) {
        // A null id is passed through unchanged; string concatenation then puts the text null into
        // the query.
        if (value == null) {
            return null;
        }
        // Backslashes must be doubled before quotes are escaped. In the other order, the backslash
        // added for each quote would be doubled too. Examples: it's becomes it\'s, and a\b becomes
        // a\\b.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }


}

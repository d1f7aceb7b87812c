package com.norribex.android.mortgagepro;

import d.a.a.a.f.e_2;
import d.a.a.a.f.h;
import d.a.b.b.a.a;
import d.a.b.b.a.c.b_2;
import d.a.b.b.a.c.c_2;
import d.a.b.b.a.c.d_2;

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
    private final a driveClient;

    DriveRepository(a driveClientParam) {
        driveClient = driveClientParam;
    }

    // Returns a task that fetches the user information.
    e_2<d_2> fetchUser() {
        return h.a(
                this.executor,
                () -> driveClient.i().a().a_5("user").c().c());
    }

    // Returns a task that creates a folder in Google Drive and yields its ID.
    e_2<String> createFolder(String title) {
        return h.a(
                this.executor,
                () -> {
                    b_2 changeSet = new b_2();
                    // The single parent "root" puts the new folder at the top level of the drive.
                    changeSet.a(Collections.singletonList("root"));
                    changeSet.a("application/vnd.google-apps.folder" );
                    changeSet.b(title);
                    b_2 folder = driveClient.j().a(changeSet).c();

                    // A null reply becomes an IOException, so the task fails instead of yielding a
                    // null id.
                    if (folder == null) {
                        throw new IOException("Null result when requesting folder creation.");
                    }

                    return folder.c();
                });
    }

    // Returns a task that lists the non-trashed files in a folder.
    e_2<c_2> listFiles(String extralocation) {
        return h.a(
                this.executor,
                () -> {
                    a.c_2.c_3 querytask = driveClient.j().a();
                    querytask.c("drive");
                    // The id is escaped and then wrapped in single quotes. Unescaped, a quote in
                    // the id would end the literal and change the query. Only direct children that
                    // are not in the trash match.
                    querytask.b("'"+escapeQuery(extralocation)+"' in parents and trashed = false");
                    c_2 fileresult = querytask.c();
                    return fileresult;
                });
    }

    // Returns a task that creates a file in Google Drive and yields its ID.
    // filelocation e.g. 'root' in its simplest form... or folder ID...
    e_2<String> createFile(String filelocation, String filename, String fileContents) {
        return h.a(
                this.executor,
                () -> {
                    b_2 changeSet = new b_2();
                    // filelocation is the only parent: "root" or a folder ID.
                    changeSet.a(Collections.singletonList(filelocation));
                    // The metadata type is text/xml so that listXmlFiles matches the file. The
                    // content itself is passed as text/plain.
                    changeSet.a("text/xml" );
                    changeSet.b(filename);
                    d.a.b.a.a.d_2 fileresult = d.a.b.a.a.d_2.a("text/plain", fileContents);

                    b_2 file = driveClient.j().a(changeSet, fileresult).c();

                    if (file == null) {
                        throw new IOException("Null result when requesting file creation.");
                    }

                    return file.c();
                });
    }

    // Returns a task that lists the non-trashed XML files in a folder.
    e_2<c_2> listXmlFiles(String extralocation) {
        return h.a(
                this.executor,
                () -> {
                    a.c_2.c_3 querytask = driveClient.j().a();
                    querytask.c("drive");
                    // This is the same query as listFiles plus a MIME type filter. Files created
                    // by createFile carry text/xml, so they match.
                    querytask.b("'"+escapeQuery(extralocation)+"' in parents and trashed = false and mimeType='text/xml'");
                    c_2 fileresult = querytask.c();
                    return fileresult;
                });
    }

    // Returns a task that reads a file's name and its contents.
    e_2<c.d.i.d_2<String, String>> readFile(String id) {
        return h.a(
                this.executor,
                () -> {
                    // The name and the contents come from two separate calls on the same id.
                    String title = driveClient.j().a(id).c().e();
                    InputStream supercoolinputstream = driveClient.j().a(id).e();

                    try (BufferedReader r = new BufferedReader(new InputStreamReader(supercoolinputstream))) {
                        StringBuilder total = new StringBuilder();
                        String line;
                        // readLine drops line terminators and none are added back, so the lines
                        // are joined: "a\nb" comes back as "ab".
                        while ((line = r.readLine()) != null) {
                            total.append(line);
                        }
                        String rstring = total.toString();
                        c.d.i.d_2<String, String> res = c.d.i.d_2.a(title, rstring);
                        return res;
                    } finally {
                        if (supercoolinputstream != null) {
                            supercoolinputstream.close();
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

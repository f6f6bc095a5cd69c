package com.example.qibla.hrm;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;

/**
 * Starts stubs/server/MobileServer as its own process on 127.0.0.1:443, serving FOLDER, and
 * stops it.
 */
public class ServerRun {
    public final File folder;
    private Process process;

    public ServerRun() throws Exception {
        folder = Files.createTempDirectory("server").toFile();
        start();
    }

    public void start() throws Exception {
        String java = System.getProperty("java.home") + "/bin/java";
        // The classpath and keystore paths are relative, so the test must run from the project
        // root.
        process = new ProcessBuilder(java, "-cp", "target/classes", "server.MobileServer", folder.getPath(),
                "stubs/server/keystore.p12", "changeit").redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        // Errors are merged into this stream, so a server that dies at startup puts its first
        // error line into the message. A process that exits silently gives null.
        String line = out.readLine();
        if (!"listening".equals(line))
            throw new IllegalStateException("server did not start: " + line);
    }

    public void stop() throws Exception {
        process.destroy();
        // Waiting for the exit frees port 443 before another start.
        process.waitFor();
    }

    /** Writes a file that the server serves under the static API, e.g. applications/PKG/update.json. */
    public void put(String path, byte[] data) throws Exception {
        File file = new File(folder, "api/sm/android/v1/" + path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
    }

    /** The installations the push server stored, each its JSON body. */
    public File[] installations() {
        File[] files = new File(folder, "push/installations").listFiles();
        // listFiles gives null while nothing is stored yet, so callers get an empty array instead.
        return files == null ? new File[0] : files;
    }

    public String newsletter() throws Exception {
        File file = new File(folder, "push/newsletter.txt");
        // Empty when no subscription has been stored.
        return file.isFile() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "";
    }
}

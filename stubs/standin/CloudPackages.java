// Stand-in for the vendor cloud's package store (not a library; the server is not rebuilt): firmware,
// app and SSID-prefix list packages kept as files under <dir>/<package>/<versionCode>_<version>/.
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * One folder per package name; inside it one folder per version, named "versionCode_version", holding
 * the package file and an optional desc.txt. Everything a reply says (newest version, size, MD5,
 * file name, time) is read from these files, so a folder prepared by hand serves as well.
 */
public final class CloudPackages {
    /** The package name WifiListManager asks check-update about for the SSID-prefix list. */
    public static final String WIFI_LIST_PACKAGE = "waycam.wifi.head.list";
    static final String DESC_FILE = "desc.txt";

    private final File dir;

    public CloudPackages(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    public File dir() {
        return dir;
    }

    /** Stores a package file as a new version of pkg; returns the stored file. */
    public synchronized File add(String pkg, int versionCode, String version, String desc,
                                 String fileName, byte[] content) throws IOException {
        checkName(pkg);
        checkName(version);
        checkName(fileName);
        File versionDir = new File(new File(dir, pkg), versionCode + "_" + version);
        versionDir.mkdirs();
        // A version holds one package file: an earlier one under another name goes.
        File[] old = versionDir.listFiles();
        if (old != null) {
            for (File f : old) {
                f.delete();
            }
        }
        File file = new File(versionDir, fileName);
        Files.write(file.toPath(), content);
        Files.write(new File(versionDir, DESC_FILE).toPath(),
                (desc == null ? "" : desc).getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** The highest version code held for pkg, or null when there is none. */
    public synchronized Entry newest(String pkg) {
        if (pkg == null || pkg.isEmpty() || pkg.contains("/") || pkg.startsWith(".")) {
            return null;
        }
        File[] versions = new File(dir, pkg).listFiles();
        Entry best = null;
        if (versions == null) {
            return null;
        }
        for (File v : versions) {
            Entry e = read(pkg, v);
            if (e != null && (best == null || e.versionCode > best.versionCode)) {
                best = e;
            }
        }
        return best;
    }

    /** The file under the store for a download path "pkg/versionDir/name", or null. */
    public synchronized File file(String relPath) throws IOException {
        File f = new File(dir, relPath).getCanonicalFile();
        if (!f.getPath().startsWith(dir.getCanonicalPath() + File.separator) || !f.isFile()
                || f.getName().equals(DESC_FILE)) {
            return null;
        }
        return f;
    }

    private static Entry read(String pkg, File versionDir) {
        String name = versionDir.getName();
        int cut = name.indexOf('_');
        if (!versionDir.isDirectory() || cut <= 0) {
            return null;
        }
        int code;
        try {
            code = Integer.parseInt(name.substring(0, cut));
        } catch (NumberFormatException e) {
            return null;
        }
        File[] files = versionDir.listFiles();
        File pkgFile = null;
        String desc = "";
        if (files == null) {
            return null;
        }
        for (File f : files) {
            if (f.getName().equals(DESC_FILE)) {
                try {
                    desc = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
                } catch (IOException ignored) {
                }
            } else if (f.isFile() && (pkgFile == null || f.getName().compareTo(pkgFile.getName()) < 0)) {
                pkgFile = f;
            }
        }
        if (pkgFile == null) {
            return null;
        }
        return new Entry(pkg, code, name.substring(cut + 1), desc, pkgFile);
    }

    private static void checkName(String s) {
        if (s == null || s.isEmpty() || s.contains("/") || s.contains("\\") || s.startsWith(".")
                || s.equals(DESC_FILE)) {
            throw new IllegalArgumentException("bad name: " + s);
        }
    }

    /** One stored version of a package. */
    public static final class Entry {
        public final String pkg;
        public final int versionCode;
        public final String version;
        public final String desc;
        public final File file;

        Entry(String pkg, int versionCode, String version, String desc, File file) {
            this.pkg = pkg;
            this.versionCode = versionCode;
            this.version = version;
            this.desc = desc;
            this.file = file;
        }

        /** The download path below the store's URL prefix, each segment URL-encoded. */
        public String relUrl() {
            return enc(pkg) + "/" + enc(file.getParentFile().getName()) + "/" + enc(file.getName());
        }

        public long size() {
            return file.length();
        }

        public String md5() throws IOException {
            return md5Hex(file);
        }
    }

    static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5Hex(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                md.update(buf, 0, n);
            }
            return hex(md.digest());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5Hex(byte[] data) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] digest) {
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}

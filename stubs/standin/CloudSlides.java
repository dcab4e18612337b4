// Stand-in for the vendor cloud's banner-slide list (not a library): the slides it holds per device
// product, with their images kept as files it serves.
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Slides are set per device key (the app sends its product, optionally followed by "_" and a
 * two-letter language); the key "" holds the slides for every other device. Each set stores its
 * images under a new numbered folder, so a changed list always gives changed image URLs.
 */
public final class CloudSlides {
    private final File dir;
    private final Map<String, List<Slide>> byDevice = new HashMap<>();
    private int generation;

    public CloudSlides(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    public synchronized void set(String device, List<Slide> slides) throws IOException {
        String key = device == null ? "" : device;
        generation++;
        File genDir = new File(dir, String.valueOf(generation));
        genDir.mkdirs();
        List<Slide> stored = new ArrayList<>();
        int i = 0;
        for (Slide s : slides) {
            String name = (i++) + "_" + new File(s.imageName).getName();
            Files.write(new File(genDir, name).toPath(), s.image);
            stored.add(new Slide(s.title, s.type, generation + "/" + name, s.image));
        }
        byDevice.put(key, Collections.unmodifiableList(stored));
    }

    /** The slides for what the app sent: the exact key, then the product without language, then "". */
    public synchronized List<Slide> forDevice(String device) {
        String key = device == null ? "" : device;
        List<Slide> found = byDevice.get(key);
        int cut = key.lastIndexOf('_');
        if (found == null && cut > 0) {
            found = byDevice.get(key.substring(0, cut));
        }
        if (found == null) {
            found = byDevice.get("");
        }
        return found == null ? Collections.<Slide>emptyList() : found;
    }

    /** The image file for a path "generation/name" below the slides URL prefix, or null. */
    public synchronized File file(String relPath) throws IOException {
        File f = new File(dir, relPath).getCanonicalFile();
        if (!f.getPath().startsWith(dir.getCanonicalPath() + File.separator) || !f.isFile()) {
            return null;
        }
        return f;
    }

    /** One slide: its title, its type number (the app reads both), and its image. */
    public static final class Slide {
        public final String title;
        public final int type;
        /** File name when given; once stored, the path below the slides URL prefix. */
        public final String imageName;
        public final byte[] image;

        public Slide(String title, int type, String imageName, byte[] image) {
            this.title = title;
            this.type = type;
            this.imageName = imageName;
            this.image = image;
        }
    }
}

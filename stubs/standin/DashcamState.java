// Stand-in for the dashcam device (not a library): the small state the dashcam stand-in keeps
// (recording, storage, Wi-Fi, clock, settings per protocol, media files) and the media bytes it serves.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class DashcamState {

    /** SD card states the stand-in can be put in. */
    public static final String SD_OK = "OK";
    public static final String SD_NONE = "NONE";
    public static final String SD_NEED_FORMAT = "NEED_FORMAT";
    public static final String SD_ERROR = "ERROR";
    public static final String SD_FULL = "FULL";
    public static final String SD_FORMATTING = "FORMATTING";

    /** Protocol names, as the app names them. */
    public static final String DVR = "fvDvr";
    public static final String MSTART = "HimDvr";
    public static final String NORTANO = "nortano";
    public static final String BELBEFEN = "BelbeFen";
    public static final String EEASYTECH = "eeasytechDvr";

    /** One media file on the card. kind is "normal", "event" or "photo"; cam 0 front, 1 rear. */
    public static final class Media {
        public final int id;
        public final int cam;
        public final String kind;
        public final long time;
        public final int durationSec;

        Media(int id, int cam, String kind, long time, int durationSec) {
            this.id = id;
            this.cam = cam;
            this.kind = kind;
            this.time = time;
            this.durationSec = durationSec;
        }

        public boolean isPhoto() {
            return kind.equals("photo");
        }
    }

    /** One setting: current value and the allowed values (empty means free text). */
    public static final class Setting {
        public String value;
        public final String[] options;

        Setting(String value, String... options) {
            this.value = value;
            this.options = options;
        }

        boolean accepts(String v) {
            if (options.length == 0) {
                return v != null;
            }
            for (String o : options) {
                if (o.equals(v)) {
                    return true;
                }
            }
            return false;
        }
    }

    // Device-wide state
    public boolean recording;
    public boolean emergencyRecording;
    public long recordStart;
    public String sdState = SD_OK;
    public int sdTotalMB = 30436;
    public int sdFreeMB = 18250;
    /** The camera has internal eMMC storage beside its SD card (HimDvr reports an EMMC model). */
    public boolean emmc;
    /** With eMMC the media are in internal memory; the SD card holds the ones copied to it (media ids). */
    public final List<Integer> sdCopies = new ArrayList<>();
    public String emmcState = SD_OK;
    public int emmcTotalMB = 7456;
    public int emmcFreeMB = 5120;
    public String wifiSsid;
    public String wifiKey;
    public long clockOffsetMs;
    public String lastTimeSet;
    public int cameraCount = 2;
    public int currentCam;
    public String workMode = "NORM_REC";
    public final List<String> clients = new ArrayList<>();
    public byte[] firmware;
    public String firmwarePath;
    public int commandCount;
    /** Where the camera sends the app for its speech-activation id (BelbeFen getspeechurl.cgi); "" when it has none. */
    public String speechUrl = "";
    /** Factory test mode, switched by the app's testmodeON/testmodeOFF (BelbeFen) or autotest (eeasytech). */
    public boolean testMode;

    // Per-protocol settings, keyed by the device's own setting names
    public final Map<String, Map<String, Setting>> settings = new LinkedHashMap<>();
    public final List<Media> media = new ArrayList<>();
    private int nextId = 1;

    public DashcamState() {
        reset();
        seedMedia();
    }

    /** Device clock: the real clock plus whatever offset the app's time sync set. */
    public synchronized long now() {
        return System.currentTimeMillis() + clockOffsetMs;
    }

    public synchronized void setClock(long deviceMillis, String asSent) {
        clockOffsetMs = deviceMillis - System.currentTimeMillis();
        lastTimeSet = asSent;
    }

    /** Factory reset: default settings and Wi-Fi; files and card stay. */
    public synchronized void reset() {
        wifiSsid = "TESTCAM_5G";
        wifiKey = "12345678";
        workMode = "NORM_REC";
        currentCam = 0;
        settings.clear();
        Map<String, Setting> dvr = new LinkedHashMap<>();
        dvr.put("video_resolution", new Setting("1080P@25", "1440P@30", "1080P@25", "720P@25"));
        dvr.put("audio_on", new Setting("on", "on", "off"));
        dvr.put("looping_video", new Setting("3min", "1min", "3min", "5min"));
        dvr.put("emr_gsensor_sensitivity", new Setting("middle", "close", "low", "middle", "high"));
        dvr.put("park_gsensor_sensitivity", new Setting("low", "close", "low", "middle", "high"));
        dvr.put("low_fps_rec_time", new Setting("close", "close", "10min", "12h", "24h", "48h"));
        dvr.put("low_power_protect", new Setting("1", "0", "1", "2"));
        dvr.put("speaker_volume", new Setting("middle", "close", "low", "middle", "high"));
        dvr.put("flicker_frequency", new Setting("50Hz", "50Hz", "60Hz"));
        dvr.put("upsidedown", new Setting("off", "on", "off"));
        settings.put(DVR, dvr);

        Map<String, Setting> ms = new LinkedHashMap<>();
        ms.put("VideoRes", new Setting("1080P", "1080P", "1440P", "2160P"));
        ms.put("EncodeType", new Setting("H264", "H264", "H265"));
        ms.put("RecordWithAudio", new Setting("ON", "OFF", "ON"));
        ms.put("VideoClipTime", new Setting("3MIN", "1MIN", "3MIN", "5MIN"));
        ms.put("GSensor", new Setting("LEVEL1", "OFF", "LEVEL0", "LEVEL1", "LEVEL2"));
        ms.put("ParkingMonitor", new Setting("OFF", "OFF", "LEVEL0", "LEVEL1", "LEVEL2"));
        ms.put("Timelapse", new Setting("OFF", "OFF", "10MIN", "12H", "24H", "48H"));
        ms.put("BatProtect", new Setting("LEVEL1", "LEVEL0", "LEVEL1", "LEVEL2"));
        ms.put("VoiceSwitch", new Setting("LEVEL1", "OFF", "LEVEL0", "LEVEL1", "LEVEL2"));
        ms.put("Flicker", new Setting("50HZ", "50HZ", "60HZ"));
        ms.put("UpsideDown", new Setting("OFF", "ON", "OFF"));
        settings.put(MSTART, ms);

        // Nortano values are option indexes into the 3031 menu (see DashcamReplies.NORTANO_MENU)
        Map<String, Setting> nt = new LinkedHashMap<>();
        nt.put("2002", new Setting("0", "0", "1"));
        nt.put("2003", new Setting("2", "0", "1", "2"));
        nt.put("2007", new Setting("1", "0", "1"));
        nt.put("2008", new Setting("1", "0", "1"));
        nt.put("2011", new Setting("2", "0", "1", "2", "3"));
        nt.put("3008", new Setting("1", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9"));
        nt.put("3038", new Setting("0", "0", "1"));
        nt.put("8038", new Setting("2", "0", "1", "2", "3"));
        settings.put(NORTANO, nt);

        Map<String, Setting> bf = new LinkedHashMap<>();
        bf.put("MEDIAMODE", new Setting("1080P30", "1080P30", "720P30"));
        bf.put("ENC_PAYLOAD_TYPE", new Setting("H264", "H264", "H265"));
        bf.put("AUDIO", new Setting("1", "0", "1"));
        bf.put("Rec_Split_Time", new Setting("3MIN", "1MIN", "3MIN", "5MIN"));
        bf.put("GSR_SENSITIVITY", new Setting("MIDDLE", "OFF", "LOW", "MIDDLE", "HIGH"));
        bf.put("GSR_PARKING", new Setting("LOW", "OFF", "LOW", "MIDDLE", "HIGH"));
        bf.put("MD_SENSITIVITY", new Setting("OFF", "OFF", "LOW", "MIDDLE", "HIGH"));
        bf.put("SCREEN_DORMANT", new Setting("1MIN", "OFF", "1MIN", "3MIN"));
        bf.put("LOW_FPS_REC", new Setting("0", "0", "1"));
        bf.put("LOW_FPS_REC_TIME", new Setting("0", "0", "1", "2", "3"));
        bf.put("LOW_POWER_PROTECT", new Setting("1", "0", "1", "2"));
        bf.put("VOLUME", new Setting("MIDDLE", "MUTE", "LOW", "MIDDLE", "HIGH"));
        bf.put("ANTIFLICKER", new Setting("50", "NONE", "50", "60"));
        bf.put("FLIP", new Setting("OFF", "OFF", "ON"));
        bf.put("MIRROR", new Setting("OFF", "OFF", "ON"));
        bf.put("SPEECH", new Setting("0", "0", "1", "2"));
        settings.put(BELBEFEN, bf);

        // eeasytech values are item indexes into getparamitems
        Map<String, Setting> ee = new LinkedHashMap<>();
        ee.put("rec_resolution", new Setting("0", "0", "1"));
        ee.put("rec_split_duration", new Setting("1", "0", "1", "2"));
        ee.put("mic", new Setting("1", "0", "1"));
        ee.put("speaker", new Setting("2", "0", "1", "2", "3"));
        ee.put("gsr_sensitivity", new Setting("2", "0", "1", "2", "3"));
        ee.put("parking_monitor", new Setting("0", "0", "1"));
        ee.put("light_fre", new Setting("0", "0", "1"));
        ee.put("encodec", new Setting("0", "0", "1"));
        ee.put("video_flip", new Setting("0", "0", "1"));
        settings.put(EEASYTECH, ee);
    }

    private void seedMedia() {
        // A few files per camera, two minutes apart, ending a day before the real clock.
        long t = (System.currentTimeMillis() / 60000L) * 60000L - 24L * 3600 * 1000;
        for (int cam = 0; cam < 2; cam++) {
            addMedia(cam, "normal", t - 6 * 60000L, 60);
            addMedia(cam, "normal", t - 4 * 60000L, 60);
            addMedia(cam, "event", t - 2 * 60000L, 30);
            addMedia(cam, "photo", t, 0);
        }
    }

    public synchronized Media addMedia(int cam, String kind, long time, int durationSec) {
        Media m = new Media(nextId++, cam, kind, time, durationSec);
        media.add(m);
        return m;
    }

    public synchronized List<Media> list(int cam, String kind) {
        List<Media> out = new ArrayList<>();
        if (!sdReadable()) {
            return out;
        }
        for (Media m : media) {
            if ((cam < 0 || m.cam == cam) && (kind == null || m.kind.equals(kind))) {
                out.add(m);
            }
        }
        // Newest first, as devices list them
        out.sort((a, b) -> Long.compare(b.time, a.time));
        return out;
    }

    public synchronized boolean delete(Media m) {
        return m != null && media.remove(m);
    }

    public synchronized boolean sdReadable() {
        return sdState.equals(SD_OK) || sdState.equals(SD_FULL);
    }

    /** Formats the card: all files go, free space returns. */
    public synchronized void format() {
        media.clear();
        sdFreeMB = sdTotalMB;
        sdState = SD_OK;
        recording = false;
    }

    /** Starts or stops recording; a stop leaves one new video per camera. Returns false without a usable card. */
    public synchronized boolean setRecording(boolean on) {
        if (on && !sdState.equals(SD_OK)) {
            return false;
        }
        if (on && !recording) {
            recordStart = now();
        } else if (!on && recording) {
            int secs = (int) Math.max(1, (now() - recordStart) / 1000);
            for (int cam = 0; cam < cameraCount; cam++) {
                addMedia(cam, "normal", recordStart, secs);
            }
        }
        recording = on;
        return true;
    }

    /** Takes a photo on every camera; false without a usable card. */
    public synchronized boolean takePhoto() {
        if (!sdState.equals(SD_OK)) {
            return false;
        }
        long t = now();
        for (int cam = 0; cam < cameraCount; cam++) {
            addMedia(cam, "photo", t, 0);
        }
        return true;
    }

    public synchronized Setting setting(String protocol, String key) {
        Map<String, Setting> map = settings.get(protocol);
        return map == null ? null : map.get(key);
    }

    /** Sets a value when the key exists and the value is one of its options. */
    public synchronized boolean set(String protocol, String key, String value) {
        Setting s = setting(protocol, key);
        if (s == null || !s.accepts(value)) {
            return false;
        }
        s.value = value;
        return true;
    }

    public synchronized String get(String protocol, String key) {
        Setting s = setting(protocol, key);
        return s == null ? null : s.value;
    }

    public synchronized void storeFirmware(String path, byte[] body) {
        firmware = body;
        firmwarePath = path;
    }

    // ---- media bytes ----

    private static byte[] photoJpeg;
    private static byte[] thumbJpeg;
    private static byte[] video;

    public static synchronized byte[] photoBytes() {
        if (photoJpeg == null) {
            photoJpeg = jpeg(320, 180, 0x3070b0);
        }
        return photoJpeg;
    }

    public static synchronized byte[] thumbBytes() {
        if (thumbJpeg == null) {
            thumbJpeg = jpeg(160, 90, 0x40a060);
        }
        return thumbJpeg;
    }

    /** A one-second MP4 made with ffmpeg when present, else a short placeholder byte file. */
    public static synchronized byte[] videoBytes() {
        if (video == null) {
            try {
                File out = File.createTempFile("dashcam", ".mp4");
                out.deleteOnExit();
                Process p = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi",
                        "-i", "testsrc=size=160x90:rate=10", "-t", "1", "-c:v", "mpeg4",
                        "-pix_fmt", "yuv420p", "-movflags", "+faststart", out.getAbsolutePath())
                        .redirectErrorStream(true).start();
                p.getInputStream().readAllBytes();
                if (p.waitFor() == 0 && out.length() > 0) {
                    video = Files.readAllBytes(out.toPath());
                }
                out.delete();
            } catch (Exception e) {
                // no ffmpeg here
            }
            if (video == null) {
                video = "\0\0\0\u0018ftypmp42\0\0\0\0mp42isom".getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
            }
        }
        return video;
    }

    private static byte[] jpeg(int w, int h, int rgb) {
        try {
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(w, h,
                    java.awt.image.BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    img.setRGB(x, y, ((x / 20 + y / 20) % 2 == 0) ? rgb : 0xe0e0e0);
                }
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(img, "jpg", bos);
            return bos.toByteArray();
        } catch (Throwable t) {
            // SOI + EOI only: enough for a byte check, not for a decoder
            return new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9};
        }
    }

    /** GPS track of a video: one NMEA RMC sentence per second, moving north-east. */
    public static String gpsText(Media m) {
        StringBuilder sb = new StringBuilder();
        int n = Math.max(2, Math.min(m.durationSec, 10));
        for (int i = 0; i < n; i++) {
            double lat = 22.5431 + m.id * 0.001 + i * 0.0001;
            double lon = 113.9465 + m.id * 0.001 + i * 0.0001;
            sb.append(rmc(m.time + i * 1000L, lat, lon, 36.0)).append("\n");
        }
        return sb.toString();
    }

    /** "$GPRMC,hhmmss.00,A,ddmm.mmmm,N,dddmm.mmmm,E,knots,course,ddMMyy,,,A*CS" */
    public static String rmc(long time, double lat, double lon, double kmh) {
        SimpleDateFormat hms = utc("HHmmss");
        SimpleDateFormat dmy = utc("ddMMyy");
        Date d = new Date(time);
        String body = String.format(Locale.US, "GPRMC,%s.00,A,%s,%s,%s,%s,%.1f,45.0,%s,,,A",
                hms.format(d), degMin(Math.abs(lat), 2), lat >= 0 ? "N" : "S",
                degMin(Math.abs(lon), 3), lon >= 0 ? "E" : "W", kmh / 1.852, dmy.format(d));
        int cs = 0;
        for (char c : body.toCharArray()) {
            cs ^= c;
        }
        return "$" + body + String.format("*%02X", cs);
    }

    private static String degMin(double v, int degDigits) {
        int deg = (int) v;
        double min = (v - deg) * 60;
        return String.format(Locale.US, "%0" + degDigits + "d%07.4f", deg, min);
    }

    static SimpleDateFormat utc(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    /** Local-time formatting, as the devices stamp file names in their own clock. */
    static String fmt(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
    }
}

package net.bribenor.stub;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The stand-in web service's data (see StubServer), kept in memory and loaded from seed.json.
 * Fields are public so that tests can read what the app changed; they should synchronize on the
 * State while the server runs, as its handlers do.
 */
public class State {

    /** The storage quota of every user, in MB: the space percentages are of this. */
    public static final float QUOTA_MB = 100f;

    public List<Account> accounts = new ArrayList<>();
    public List<Model> models = new ArrayList<>();
    public List<MyOnoEntry> myOno = new ArrayList<>();
    public List<Message> messages = new ArrayList<>();
    public List<PrinterCode> printers = new ArrayList<>();
    public List<Resin> resins = new ArrayList<>();
    public List<Category> categories = new ArrayList<>();
    public List<Product> products = new ArrayList<>();
    public List<HowTo> howTos = new ArrayList<>();
    public List<QueueEntry> queue = new ArrayList<>();
    /** Access token → account id. */
    public Map<String, String> tokens = new HashMap<>();
    public int nextId = 100;

    public static class Account {
        public String id, email, password, name, surname, age, country;
        public boolean confirmed, hasPhoto;
        public String confirmCode, printerId;
        public List<String> favorites = new ArrayList<>();
        public transient byte[] photo;
        public int photoVersion;
    }

    public static class Model {
        public String id, ownerId, name, description;
        public int faces, vertex;
        /** Weight in MB, Volume in ml (cm³), X, Y, Z in mm, created in epoch ms. */
        public float weight, volume, x, y, z;
        public long created;
        public List<String> tags = new ArrayList<>();
    }

    public static class MyOnoEntry {
        public String id, userId, modelId;
    }

    public static class Message {
        public int id;
        public String fromId, toId, modelId, text;
        public long created;
        public boolean read, deletedBySender, deletedByReceiver;
    }

    public static class PrinterCode {
        public String code, name, model, version;
    }

    /** A resin code; device is the DeviceInfo (JSON names DPIH … WidthPX) of the bed it is for. */
    public static class Resin {
        public String code, name, type, lastUse;
        public Map<String, Integer> device;
    }

    public static class Category {
        public int id;
        public String name;
    }

    public static class Product {
        public int id, categoryId, price, oldPrice, specialPrice;
        public String name, shortDescription, url;
        public boolean markAsNew, homepage;
    }

    public static class HowTo {
        public String title, url;
    }

    /** A print queue entry; the JSON names of the creation request are kept as sent. */
    public static class QueueEntry {
        public String id, userId, modelId;
        public String IdResin;
        public Integer ItemsNumber;
        public float Scale;
        public Bed BedPrint;
        /** 0 queued, 1 waiting, 2 slicing, 3 ready, 4 slicing failed; 10, 11, 12 after the print. */
        public int status;
        public long sliceStart;
        public boolean done;
        public String executionTime, error;
        public Integer sliceNumber;
        public Integer resinAmount;
        public transient byte[] archive;
    }

    public static class Bed {
        public float WidthMM, HeightMM, WidthPX, HeightPX;
        public int DPIH, DPIV;
    }

    public static State load(String path) throws IOException {
        try (Reader in = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, State.class);
        }
    }

    public synchronized String newId() {
        return String.valueOf(nextId++);
    }

    public Account account(String email) {
        for (Account a : accounts)
            if (a.email.equalsIgnoreCase(email)) return a;
        return null;
    }

    public Account accountById(String id) {
        for (Account a : accounts)
            if (a.id.equals(id)) return a;
        return null;
    }

    public Account byToken(String token) {
        String id = tokens.get(token);
        return id == null ? null : accountById(id);
    }

    public String issueToken(Account a) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, a.id);
        return token;
    }

    public Model model(String id) {
        for (Model m : models)
            if (m.id.equals(id)) return m;
        return null;
    }

    public MyOnoEntry entry(String userId, String modelId) {
        for (MyOnoEntry e : myOno)
            if (e.userId.equals(userId) && e.modelId.equals(modelId)) return e;
        return null;
    }

    public int favoriteCount(String modelId) {
        int n = 0;
        for (Account a : accounts)
            if (a.favorites.contains(modelId)) n++;
        return n;
    }

    public PrinterCode printer(String code) {
        for (PrinterCode p : printers)
            if (p.code.equalsIgnoreCase(code)) return p;
        return null;
    }

    public Resin resin(String code) {
        for (Resin r : resins)
            if (r.code.equalsIgnoreCase(code)) return r;
        return null;
    }

    /** The user's current queue entry: the latest one not yet printed, or null. */
    public QueueEntry current(String userId) {
        QueueEntry last = null;
        for (QueueEntry q : queue)
            if (q.userId.equals(userId) && !q.done) last = q;
        return last;
    }

    public QueueEntry queueEntry(String userId, String id) {
        for (QueueEntry q : queue)
            if (q.id.equals(id) && q.userId.equals(userId)) return q;
        return null;
    }
}

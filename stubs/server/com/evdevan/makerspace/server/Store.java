/*
 * In-memory state of the server stand-in (see CampusServer): tables of JSON rows keyed by id,
 * seeded from seed.json in this folder.
 */
package com.evdevan.makerspace.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

final class Store {

    /** host:port of the server, the prefix of every stored file path (the app adds "http://"). */
    final String host;
    final Map<String, LinkedHashMap<String, JsonObject>> tables = new HashMap<>();
    final Map<String, JsonObject> settings = new HashMap<>();
    /** Last SMS code per phone. */
    final Map<String, String> sms = new HashMap<>();
    /** Uploaded files by path. */
    final Map<String, CampusServer.Upload> uploads = new HashMap<>();
    private long lastId = 100000;

    private Store(String host) {
        this.host = host;
    }

    static Store load(String host) {
        Store st = new Store(host);
        String text = readSeed().replace("{host}", host);
        JsonObject root = JsonParser.parseString(text).getAsJsonObject();
        for (Entry<String, JsonElement> e : root.entrySet()) {
            if (e.getValue().isJsonArray()) {
                LinkedHashMap<String, JsonObject> table = st.t(e.getKey());
                for (JsonElement row : e.getValue().getAsJsonArray()) {
                    JsonObject o = row.getAsJsonObject();
                    table.put(s(o, "id"), o);
                }
            } else if (e.getValue().isJsonObject()) {
                st.settings.put(e.getKey(), e.getValue().getAsJsonObject());
            }
        }
        return st;
    }

    /** seed.json: the file named by -Dapp.server.seed, else stubs/server/seed.json found from here. */
    private static String readSeed() {
        try {
            String named = System.getProperty("app.server.seed");
            if (named != null) {
                return new String(Files.readAllBytes(new File(named).toPath()), StandardCharsets.UTF_8);
            }
            List<File> tries = new ArrayList<>();
            tries.add(new File("stubs/server/seed.json"));
            for (File f : tries) {
                if (f.isFile()) {
                    return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
                }
            }
            InputStream in = Store.class.getResourceAsStream("seed.json");
            if (in != null) {
                byte[] all = new byte[0];
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    byte[] grown = new byte[all.length + n];
                    System.arraycopy(all, 0, grown, 0, all.length);
                    System.arraycopy(buf, 0, grown, all.length, n);
                    all = grown;
                }
                in.close();
                return new String(all, StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed.json", e);
        }
        throw new IllegalStateException("seed.json not found (stubs/server/seed.json)");
    }

    /** A table by name (made empty when first named). */
    LinkedHashMap<String, JsonObject> t(String name) {
        LinkedHashMap<String, JsonObject> table = tables.get(name);
        if (table == null) {
            table = new LinkedHashMap<>();
            tables.put(name, table);
        }
        return table;
    }

    String nextId() {
        return String.valueOf(++lastId);
    }

    /** Adds a row, giving it a fresh id when it has none. */
    JsonObject insert(String table, JsonObject row) {
        if (s(row, "id").isEmpty()) {
            row.addProperty("id", nextId());
        }
        t(table).put(s(row, "id"), row);
        return row;
    }

    /** The rows whose fields equal the given values (field, value, field, value ...). */
    List<JsonObject> rows(String table, String... fieldValues) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : t(table).values()) {
            boolean match = true;
            for (int i = 0; i < fieldValues.length; i += 2) {
                if (!fieldValues[i + 1].equals(s(o, fieldValues[i]))) {
                    match = false;
                    break;
                }
            }
            if (match) {
                out.add(o);
            }
        }
        return out;
    }

    JsonObject first(String table, String... fieldValues) {
        List<JsonObject> found = rows(table, fieldValues);
        return found.isEmpty() ? null : found.get(0);
    }

    JsonObject setting(String name) {
        JsonObject o = settings.get(name);
        return o == null ? new JsonObject() : o;
    }

    String saveUpload(CampusServer.Upload up, String folder) {
        String name = up.fileName == null ? "" : up.fileName;
        int dot = name.lastIndexOf('.');
        String ext = dot >= 0 ? name.substring(dot) : ("sound".equals(folder) ? ".amr" : ".jpg");
        String path = "/data/upload/" + folder + "/" + nextId() + ext;
        uploads.put(path, up);
        return host + path;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** A field as text, "" when absent or null. */
    static String s(JsonObject o, String key) {
        if (o == null) {
            return "";
        }
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) {
            return "";
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static JsonArray a(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }
}

/*
 * Replacement of the app's backend (stubs/server): the resource server (/snap-engine-file/):
 * image, file and voice uploads kept in memory and served back, avatars of users, groups and
 * official accounts, avatar upload dates, a plain location snapshot image.
 */
package com.zalteto.cflac.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLConnection;

import javax.imageio.ImageIO;

final class FileApi {
    static final String RES = "/snap-engine-file/";
    private static final int THUMB = 200;

    private FileApi() {}

    /** Stores an uploaded part and returns the new blob. */
    static State.Blob store(State st, Req.Part part, String creator, String prefix) {
        State.Blob b = new State.Blob();
        b.id = st.newId(prefix);
        b.name = part.fileName == null || part.fileName.isEmpty() ? b.id : part.fileName;
        b.contentType = part.contentType == null || part.contentType.equals("application/octet-stream")
                ? guessType(b.name) : part.contentType;
        b.data = part.data;
        b.creator = creator;
        b.time = System.currentTimeMillis();
        st.blobs.put(b.id, b);
        return b;
    }

    static String guessType(String name) {
        String t = URLConnection.guessContentTypeFromName(name);
        return t == null ? "application/octet-stream" : t;
    }

    /** Answers with the blob's bytes, or 404. */
    static JsonObject serve(Req r, State.Blob b) throws IOException {
        if (b == null) {
            r.send(404, "text/plain", "not found".getBytes("UTF-8"));
            return null;
        }
        r.addHeader("Content-Disposition", "attachment; filename=\"" + b.name.replaceAll("[^\\x20-\\x7e]|\"", "_")
                + "\"; filename*=UTF-8''" + java.net.URLEncoder.encode(b.name, "UTF-8").replace("+", "%20"));
        r.send(200, b.contentType, b.data);
        return null;
    }

    /** {width, height} of an image, or null when the bytes are no image the JDK reads. */
    static int[] size(byte[] data) {
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
            return img == null ? null : new int[] {img.getWidth(), img.getHeight()};
        } catch (IOException e) {
            return null;
        }
    }

    static void register(ReplacementServer s) {
        State st = s.state;

        s.route(RES + "image/upload", r -> {
            Req.Part part = r.file("image");
            if (r.uid() == null) {
                return Json.fail("-1", "未登录");
            }
            if (part == null) {
                return Json.fail("1", "没有上传图片");
            }
            int[] wh = size(part.data);
            if (wh == null) {
                return Json.fail("1", "不是有效的图片");
            }
            State.Blob b = store(st, part, r.uid(), "img");
            double scale = Math.min(1.0, THUMB / (double) Math.max(wh[0], wh[1]));
            return Json.ok("data", Json.obj("imageId", b.id, "imageWidth", wh[0], "imageHeight", wh[1],
                    "mthumbnailWidth", (int) Math.round(wh[0] * scale), "mthumbnailHeight", (int) Math.round(wh[1] * scale)));
        });
        s.route(RES + "file/upload", r -> {
            if (r.uid() == null) {
                return Json.fail("-1", "未登录");
            }
            JsonArray data = new JsonArray();
            for (Req.Part part : r.files.values()) {
                State.Blob b = store(st, part, r.uid(), "f");
                data.add(Json.obj("fileId", b.id, "name", b.name, "size", b.data.length));
            }
            return data.size() == 0 ? Json.fail("1", "没有上传文件") : Json.ok("data", data);
        });
        s.route(RES + "mobile/file/voice/upload", r -> {
            Req.Part part = r.file("mfile");
            if (r.uid() == null) {
                return Json.fail("-1", "未登录");
            }
            if (part == null) {
                return Json.fail("1", "没有上传文件");
            }
            State.Blob b = store(st, part, r.uid(), "v");
            return Json.ok("data", Json.obj("fileId", b.id));
        });
        s.route(RES + "mobile/file/voice/download", r -> serve(r, st.blobs.get(r.p("fileId", "id"))));
        s.route(RES + "file/download", r -> serve(r, st.blobs.get(r.p("fileId", "id"))));
        s.prefix(RES + "image/obtain/", r -> serve(r, st.blobs.get(imageId(r.path, RES + "image/obtain/"))));
        s.prefix(RES + "image/original/", r -> serve(r, st.blobs.get(imageId(r.path, RES + "image/original/"))));

        // avatars: {key (user, team or group id), blobId, uploadDate}
        s.route(RES + "mobile/avatar/upload", r -> {
            Req.Part part = r.file("image");
            String id = r.p("id");
            if (r.uid() == null) {
                return Json.fail("-1", "未登录");
            }
            if (part == null || id.isEmpty() || size(part.data) == null) {
                return Json.fail("1", "不是有效的图片");
            }
            State.Blob b = store(st, part, r.uid(), "av");
            st.list("avatars").removeIf(a -> id.equals(Json.str(a, "key")));
            st.list("avatars").add(Json.obj("key", id, "blobId", b.id, "uploadDate", String.valueOf(b.time)));
            return Json.ok("data", Json.obj("imageId", b.id));
        });
        s.route("/snap-app-im/mobile/avatar/user/update", r -> {
            String uid = r.uid();
            if (uid == null) {
                return Json.fail("-1", "未登录");
            }
            JsonObject a = st.find("avatars", "key", r.p("id").isEmpty() ? uid : r.p("id"));
            if (a == null) {
                return Json.fail("1", "头像不存在");
            }
            s.im.refresh(uid, Json.obj("type", "refresh_avatar", "contactId", uid, "sender", r.p("deviceType")), null);
            return Json.ok();
        });
        s.prefix(RES + "avatar/user/", r -> {
            String id = r.path.substring((RES + "avatar/user/").length()).split("/")[0];
            return serve(r, avatar(st, id));
        });
        s.prefix(RES + "avatar/discussionGroup/", r -> {
            String gid = r.path.substring((RES + "avatar/discussionGroup/").length()).split("/")[0];
            State.Group g = st.group(gid);
            State.Blob b = g != null && !g.avatar.isEmpty() ? avatar(st, g.avatar) : null;
            return serve(r, b != null ? b : avatar(st, gid));
        });
        s.prefix(RES + "avatar/publicaccount/", r ->
                serve(r, avatar(st, r.path.substring((RES + "avatar/publicaccount/").length()).split("/")[0])));
        s.route(RES + "avatar/obtain/uploaddates", r -> {
            JsonArray data = new JsonArray();
            for (String imageId : GroupApi.ids(r.p("avatarIdList"))) {
                String id = imageId.replaceAll("_(user_mobile_middle|discussionGroup)$", "");
                State.Group g = imageId.endsWith("_discussionGroup") ? st.group(id) : null;
                JsonObject a = st.find("avatars", "key", g != null && !g.avatar.isEmpty() ? g.avatar : id);
                if (a != null) {
                    data.add(Json.obj("imageId", imageId, "uploadDate", Json.str(a, "uploadDate")));
                }
            }
            return Json.ok("data", data);
        });
        // no map renderer here: a plain picture of the asked size with the marker in the middle
        s.route(RES + "location/snapshot", r -> {
            int w = Math.max(16, Math.min(1024, (int) parseFloat(r.p("width"), 300)));
            int h = Math.max(16, Math.min(1024, (int) parseFloat(r.p("height"), 150)));
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(0xE8EEF2));
            g.fillRect(0, 0, w, h);
            g.setColor(new Color(0xD9383A));
            g.fillOval(w / 2 - 6, h / 2 - 6, 12, 12);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            r.send(200, "image/png", out.toByteArray());
            return null;
        });
    }

    private static float parseFloat(String s, float def) {
        try {
            return Float.parseFloat(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** "/.../image/obtain/{id}[_mobile]" -> the image's id. */
    private static String imageId(String path, String prefix) {
        String id = path.substring(prefix.length()).split("/")[0];
        return id.endsWith("_mobile") ? id.substring(0, id.length() - "_mobile".length()) : id;
    }

    static State.Blob avatar(State st, String key) {
        JsonObject a = st.find("avatars", "key", key);
        return a == null ? null : st.blobs.get(Json.str(a, "blobId"));
    }
}

/*
 * Holds a photo's path, type and type id and converts them to and from JSON with the keys path,
 * type and type_id. Because both directions use the same keys, the output of toJSON can be read
 * back by the JSONObject constructor.
 */
package com.aldadex.general.photo;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class Photo {

    private String path;
    private String type;
    private int typeId;

    public Photo(String path, String type, int typeId) {
        this.path = path;
        this.type = type;
        this.typeId = typeId;
    }

    /**
     * Missing keys fall back to an empty string for path and type, and to -1 for type_id.
     */
    public Photo(JSONObject jsonObject) {
        path = jsonObject.optString("path", "");
        type = jsonObject.optString("type","");
        typeId = jsonObject.optInt("type_id", -1);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("path", path);
            jsonObject.put("type", type);
            jsonObject.put("type_id", typeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @NonNull
    @Override
    public String toString() {
        String jsonObject = "";
        try {
            // Indents nested output by two spaces. If serialisation fails, the empty string set
            // above is returned.
            jsonObject = toJSON().toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}

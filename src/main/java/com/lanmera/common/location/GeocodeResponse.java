/*
 * Holds a parsed geocoding reply: a status string, a list of results (each with address components
 * and types) and the time it was fetched. parse builds it from JSON text by hand. It sets the
 * status first and attaches the result list only after every result has parsed; the Gson
 * annotations name the same JSON keys for toString. Callers set fetchedAt after parsing, then read
 * the reply through isOk, isFresh and getLocality. The classes are Serializable, so a reply can be
 * stored and reused.
 */
package com.lanmera.common.location;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GeocodeResponse implements Serializable {
    private static final long serialVersionUID = 7262447649919590520L;

    @SerializedName("status")
    private String status;
    @SerializedName("results")
    private List<Result> results;

    /**
     * Epoch milliseconds set through setFetchedAt. If it is never set it stays 0, and isFresh is
     * then false for any current clock.
     */
    private long fetchedAt;

    /**
     * Walks results in list order, and the components inside each result in order, returning the
     * first component whose types contain comp. Null lists, null entries and empty lists are
     * skipped, and null comes back when nothing matches or results is null.
     */
    private String findComponent(String comp, boolean shortNameFirst) {
        if (null == results || results.size() == 0) {
            return null;
        }

        for (Result result: results) {
            if (result != null && null != result.addressComponents
                    && result.addressComponents.size() != 0) {
                for (Result.AddressComponent component: result.addressComponents) {
                    if (component != null && null != component.types
                            && component.types.size() != 0 && component.types.contains(comp)) {
                        return shortNameFirst ? component.shortName : component.longName;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 获取结果的位置
     */
    public String getLocality() {
        // Prefers the short name of the first component typed locality.
        return findComponent("locality", true);
    }

    public void setFetchedAt(long fetchedAt) {
        this.fetchedAt = fetchedAt;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setResults(List<Result> results) {
        this.results = results;
    }

    @Override
    public String toString() {
        // Gson writes every non-static field, so fetchedAt appears next to the JSON-mapped status
        // and results.
        return new Gson().toJson(this);
    }

    /**
     * 判断结果是否成功且未过期 (两小时内)
     */
    public boolean isFresh() {
        // 7200000 ms is two hours. A reply fetched at 1,000,000 stays fresh until the clock
        // reaches 8,200,000, and only while the status is OK.
        return isOk() && System.currentTimeMillis() - fetchedAt < 7200000L;
    }

    /**
     * 判断结果是否寻找成功
     */
    public boolean isOk() {
        return "OK".equals(status);
    }

    /**
     * Returns null for a null or empty string; otherwise it always returns a new object. Results
     * are read only when the status is OK, so a status such as ZERO_RESULTS gives isOk false and
     * null results.
     */
    public static GeocodeResponse parse(String jsonStr) {
        GeocodeResponse resp = null;
        if (!TextUtils.isEmpty(jsonStr)) {
            resp = new GeocodeResponse();
            // Any JSON error ends parsing without a report. The status may already be set, but
            // results stay null because setResults runs only after the loop. For example, status
            // OK with a second result missing formatted_address yields isOk true and getLocality
            // null.
            try {
                JSONObject rootObj = new JSONObject(jsonStr);
                // getString throws when status is absent, which leaves every field at its default.
                String status = rootObj.getString("status");
                resp.setStatus(status);
                if ("OK".equals(status)) {
                    JSONArray resultArray = rootObj.getJSONArray("results");
                    List<Result> results = new ArrayList<Result>();
                    for (int i = 0; i < resultArray.length(); i++) {
                        Result result = new Result();
                        JSONObject resultObj = resultArray.getJSONObject(i);
                        JSONArray addrCompArr = resultObj.getJSONArray("address_components");
                        if (addrCompArr != null) {
                            List<Result.AddressComponent> addrCompList = new ArrayList<Result.AddressComponent>();
                            for (int k = 0; k < addrCompArr.length(); k++) {
                                Result.AddressComponent addressComponent = new Result.AddressComponent();
                                JSONObject addrCompObj = addrCompArr.getJSONObject(k);
                                String shortNameStr = addrCompObj.getString("short_name");
                                String longNameStr = addrCompObj.getString("long_name");
                                addressComponent.setShortName(shortNameStr);
                                addressComponent.setLongName(longNameStr);
                                // Component types are copied in their JSON order; findComponent
                                // matches against this list.
                                JSONArray typesArr = addrCompObj.getJSONArray("types");
                                List<String> types = new ArrayList<String>();
                                for (int j = 0; j < typesArr.length(); j++) {
                                    types.add(typesArr.getString(j));
                                }
                                addressComponent.setTypes(types);
                                addrCompList.add(addressComponent);
                            }
                            result.setAddressComponents(addrCompList);
                        }
                        JSONArray typesArr = resultObj.getJSONArray("types");
                        List<String> types = new ArrayList<String>();
                        for (int j = 0; j < typesArr.length(); j++) {
                            types.add(typesArr.getString(j));
                        }
                        result.setTypes(types);
                        String formattedAddrStr = resultObj.getString("formatted_address");
                        result.setFormattedAddress(formattedAddrStr);
                        results.add(result);
                    }
                    resp.setResults(results);
                }
            } catch (Exception e) {
                // ignored
            }
        }
        return resp;
    }

    /**
     * One geocoding result: its address components, the full formatted address and the result
     * types.
     */
    public static class Result implements Serializable {
        private static final long serialVersionUID = 1004700491082753542L;

        @SerializedName("address_components")
        public List<AddressComponent> addressComponents;
        @SerializedName("formatted_address")
        private String formattedAddress;
        @SerializedName("types")
        private List<String> types;

        public void setFormattedAddress(String formattedAddress) {
            this.formattedAddress = formattedAddress;
        }

        public void setAddressComponents(List<AddressComponent> addressComponents) {
            this.addressComponents = addressComponents;
        }

        public void setTypes(List<String> types) {
            this.types = types;
        }

        /**
         * One named part of an address, with long and short forms and the types that classify it.
         */
        public static class AddressComponent implements Serializable {
            private static final long serialVersionUID = -1588872097987961147L;

            @SerializedName("long_name")
            private String longName;
            @SerializedName("short_name")
            private String shortName;
            @SerializedName("types")
            private List<String> types;

            public void setLongName(String longName) {
                this.longName = longName;
            }

            public void setShortName(String shortName) {
                this.shortName = shortName;
            }

            public void setTypes(List<String> types) {
                this.types = types;
            }
        }
    }
}

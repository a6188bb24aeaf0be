/*
 * Turns a property into JSON text and back for greenDAO's @Convert columns, with one shared Gson
 * instance; each nested subclass fixes the element type so Gson rebuilds a typed list, not raw
 * maps.
 */
package com.pelrorex.tryfits.common.db.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.greendao.converter.PropertyConverter;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Stores a list property as one JSON text column (greenDAO's @Convert); null stays null.
 */
public abstract class JsonConverter<P> implements PropertyConverter<P, String> {

    private static final Gson GSON = new Gson();

    /**
     * The full generic type is needed because List<X> loses X at run time.
     */
    private final Type type;

    JsonConverter(Type type) {
        this.type = type;
    }

    @Override
    public P convertToEntityProperty(String databaseValue) {
        // With the Labels type, the text ["a","b"] gives a List<String> of two items.
        return databaseValue == null ? null : GSON.<P>fromJson(databaseValue, type);
    }

    @Override
    public String convertToDatabaseValue(P entityProperty) {
        return entityProperty == null ? null : GSON.toJson(entityProperty, type);
    }

    /**
     * greenDAO creates converters through a public no-argument constructor, so each subclass
     * supplies its own type there.
     */
    public static class TraceLocations extends JsonConverter<List<TraceLocation>> {
        public TraceLocations() {
            // The anonymous TypeToken subclass keeps List<TraceLocation> in its signature, which
            // getType reads back.
            super(new TypeToken<List<TraceLocation>>() {
            }.getType());
        }
    }

    public static class Steps extends JsonConverter<List<StepModel>> {
        public Steps() {
            super(new TypeToken<List<StepModel>>() {
            }.getType());
        }
    }

    public static class Labels extends JsonConverter<List<String>> {
        public Labels() {
            super(new TypeToken<List<String>>() {
            }.getType());
        }
    }
}

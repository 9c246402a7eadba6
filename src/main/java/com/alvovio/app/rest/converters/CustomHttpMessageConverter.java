/*
 * Spring message converter that decodes JSON with Gson using a fixed date pattern and refuses any
 * decoded BaseModel whose status is "error". The constructor passes buildGson's instance to the
 * superclass. readInternal lets the parent decode first, then checks the result, so the caller
 * gets a RestErrorException, an IOException, instead of the object.
 */
package com.alvovio.app.rest.converters;

import com.alvovio.app.rest.exceptions.RestErrorException;
import com.alvovio.app.rest.models.BaseModel;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;

import org.springframework.http.HttpInputMessage;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.json.GsonHttpMessageConverter;

public class CustomHttpMessageConverter extends GsonHttpMessageConverter {

    protected static final String DATE_FORMAT="yyyy-MM-dd HH:mm:ss";

    protected static Gson buildGson() {
        final GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat(DATE_FORMAT);
        return gsonBuilder.create();
    }

    @Override
    protected Object readInternal(final Class<?> clazz, final HttpInputMessage inputMessage)
            throws IOException, HttpMessageNotReadableException {
        Object obj = super.readInternal(clazz, inputMessage);
        if (obj instanceof BaseModel) {
            BaseModel baseModel = (BaseModel) obj;
            // A null status passes through, and the match is case-sensitive.
            if (baseModel.getStatus()!=null && baseModel.getStatus().equals("error")) {
                throw new RestErrorException();
            }
        }
        return obj;
    }

    public CustomHttpMessageConverter() {
        super(buildGson());
    }
}

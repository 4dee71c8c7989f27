/*
 * Stand-in for the framework's file writer: a Contenido is sent as its bytes.
 */
package com.alsalor.base.contenido;

import com.alsalor.base.contenido.entities.Contenido;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;

@Provider
public class ContenidoWriter implements MessageBodyWriter<Contenido> {

    @Override
    public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        return Contenido.class.isAssignableFrom(type);
    }

    @Override
    public void writeTo(Contenido contenido, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType,
            MultivaluedMap<String, Object> headers, OutputStream out) throws IOException {
        out.write(contenido.getData());
    }
}

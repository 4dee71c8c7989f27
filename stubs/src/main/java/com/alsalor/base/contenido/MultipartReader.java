/*
 * Stand-in for the framework's multipart reader: part "tran" is the JSON of the tran, each part
 * "file" becomes a Contenido of its fotos.
 */
package com.alsalor.base.contenido;

import com.alsalor.base.contenido.entities.Contenido;
import com.alsalor.base.contenido.tran.ContenidoListTran;
import com.alsalor.base.contenido.tran.GenericContenidoTran;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

import javax.json.bind.Jsonb;
import javax.json.bind.JsonbBuilder;
import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.internet.ContentDisposition;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;
import javax.ws.rs.BadRequestException;
import javax.ws.rs.Consumes;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyReader;
import javax.ws.rs.ext.Provider;

@Provider
@Consumes(MediaType.MULTIPART_FORM_DATA)
public class MultipartReader implements MessageBodyReader<GenericContenidoTran<?>> {

    private static final Jsonb JSONB = JsonbBuilder.create();

    @Override
    public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        return GenericContenidoTran.class.isAssignableFrom(type);
    }

    @Override
    public GenericContenidoTran<?> readFrom(Class<GenericContenidoTran<?>> type, Type genericType, Annotation[] annotations,
            MediaType mediaType, MultivaluedMap<String, String> headers, InputStream in) throws IOException {
        try {
            MimeMultipart multipart = new MimeMultipart(new ByteArrayDataSource(in, mediaType.toString()));
            GenericContenidoTran<?> tran = null;
            ContenidoListTran fotos = new ContenidoListTran();
            for (int i = 0; i < multipart.getCount(); i++) {
                BodyPart part = multipart.getBodyPart(i);
                String name = new ContentDisposition(part.getHeader("Content-Disposition")[0]).getParameter("name");
                byte[] bytes = part.getInputStream().readAllBytes();
                if ("tran".equals(name)) {
                    tran = JSONB.fromJson(new String(bytes, StandardCharsets.UTF_8), type);
                } else if ("file".equals(name)) {
                    Contenido contenido = new Contenido();
                    contenido.setName(part.getFileName());
                    contenido.setContentType(part.getContentType() == null ? MediaType.APPLICATION_OCTET_STREAM
                            : new ContentType(part.getContentType()).getBaseType());
                    contenido.setData(bytes);
                    fotos.getMe().getContenidos().add(contenido);
                }
            }
            if (tran == null) {
                throw new BadRequestException("Falta la parte tran");
            }
            tran.setFotos(fotos);
            return tran;
        } catch (MessagingException e) {
            throw new BadRequestException(e.getMessage(), e);
        }
    }
}

/*
 * Stand-in for the framework's error answer: an Ex becomes a 400 with {"msg": message}.
 */
package com.alsalor.core.ex;

import com.alsalor.core.extras.ResponseParser;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

@Provider
public class ExMapper implements ExceptionMapper<Ex> {

    @Override
    public Response toResponse(Ex ex) {
        return Response.status(Response.Status.BAD_REQUEST)
                .entity(ResponseParser.msg(ex.getMessage()))
                .type(MediaType.APPLICATION_JSON_TYPE.withCharset("UTF-8")).build();
    }
}

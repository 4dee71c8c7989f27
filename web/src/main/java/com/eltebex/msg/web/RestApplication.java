package com.eltebex.msg.web;

import javax.ws.rs.ApplicationPath;
import javax.ws.rs.core.Application;

/**
 * Publishes the REST services of the war under /rest.
 */
@ApplicationPath("rest")
public class RestApplication extends Application {

}

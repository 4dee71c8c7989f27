package com.eltebex.msg.web;

import com.alsalor.base.InitBase;
import com.alsalor.base.InitSecurity;
import com.alsalor.core.config.SistemConfig;
import com.alsalor.msg.MsgInit;

import io.vertx.core.Vertx;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.annotation.WebListener;

/**
 * Configures the system and loads base and messaging data when the web context starts.
 */
@WebListener
public class Init implements ServletContextListener {

    @Override
    @SuppressWarnings({"CallToThreadDumpStack", "UseSpecificCatch", "null"})
    public void contextInitialized(ServletContextEvent sce) {
        try {
            SistemConfig.DEFAULT.setConnectionName("msg");
            SistemConfig.DEFAULT.setSystemName("Mensajería Interna");

            // MsgInit.init runs after the connection and system name are set on
            // SistemConfig.DEFAULT, so anything it reads from that config already sees "msg".
            Vertx vertx = Vertx.vertx();
            MsgInit.init(vertx);
            
            InitBase.initData(sce);
            InitBase.initDataDireccion(sce);
            InitSecurity.initPublicPermissions();
            MsgInit.initData(vertx);
            MsgInit.initPublicPermissions();
        } catch (Exception ex) {
            // A failed step stops the deployment, so the application never runs without its data
            // or permissions.
            Logger.getLogger(Init.class.getName()).log(Level.SEVERE, null, ex);
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Nothing is released on shutdown.
     */
    @Override
    public void contextDestroyed(ServletContextEvent sce) {
    }

}

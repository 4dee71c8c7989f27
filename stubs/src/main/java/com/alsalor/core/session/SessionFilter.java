/*
 * Stand-in for the framework's sign-in: a request is signed in as the user named in its X-User
 * header; no header or an unknown name is nobody.
 */
package com.alsalor.core.session;

import com.alsalor.base.security.cont.UserCont;
import com.alsalor.core.CoreGlobal;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.annotation.WebFilter;
import javax.servlet.http.HttpServletRequest;

@WebFilter("/*")
public class SessionFilter implements Filter {

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        String name = ((HttpServletRequest) request).getHeader("X-User");
        try {
            SessionManager.close();
            if (name != null) {
                SessionManager.generateSession(CoreGlobal.injectEJB(UserCont.class).findByField("name", name));
            }
            chain.doFilter(request, response);
        } finally {
            SessionManager.close();
        }
    }
}

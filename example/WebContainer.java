/*
 * Runs one authorization decision from the command line. main first checks that at least five
 * arguments are present. It then builds a proxy request under the context path /shop, wraps it in
 * the fixed WebApp description and hands both to a new JaccAuthorizationFragment. The authorize
 * answer is printed for every run that passes the argument check. hasRole is asked only when a
 * servlet name and a role reference follow as the sixth and seventh arguments.
 */
import com.ibm.lwi.security.interfaces.IWebAppConfiguration;
import com.ibm.lwi.security.jacc.JaccAuthorizationFragment;

import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletRequest;

/**
 * Plays the web container: it starts the authorization fragment, describes one web application
 * as a container would from its web.xml, and asks for the decisions on the request named on the
 * command line.
 */
public class WebContainer {

    private static final String USAGE =
        "usage: WebContainer METHOD PATH secure|plain USER ROLES [SERVLET ROLE-REF]";

    private static final String CONTEXT_PATH = "/shop";

    public static void main(String[] args) {
        // With fewer than five arguments the program exits with status 2 before any fragment is
        // created.
        if (args.length < 5) {
            System.err.println(USAGE);
            System.exit(2);
        }
        // An empty ROLES argument means no roles. Without this test, "".split(",") would give one
        // role with an empty name.
        String[] roles = args[4].isEmpty() ? new String[0] : args[4].split(",");
        // Only the exact word "secure" marks the request as secure. Any other third argument,
        // including "Secure", gives a plain request.
        WebApp config = new WebApp(request(args[0], args[1], "secure".equals(args[2])));

        JaccAuthorizationFragment fragment = new JaccAuthorizationFragment();
        System.out.println("authorize " + args[0] + " " + args[1] + ": "
                           + answer(fragment.authorize(config, args[3], roles)));
        // With exactly six arguments the sixth is ignored, since hasRole needs both a servlet name
        // and a role reference.
        if (args.length >= 7) {
            System.out.println("hasRole " + args[5] + " " + args[6] + ": "
                               + answer(fragment.hasRole(config, args[3], roles, args[5], args[6])));
        }
    }

    private static String answer(boolean granted) {
        return granted ? "granted" : "denied";
    }

    /**
     * The smallest request that answers what the JACC permission constructors read.
     */
    private static HttpServletRequest request(String method, String path, boolean secure) {
        // The proxy answers the five method names below and returns null for every other method of
        // the request.
        return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
            new Class<?>[] { HttpServletRequest.class }, (proxy, m, a) -> {
                switch (m.getName()) {
                case "getMethod": return method;
                // As with a container's request, the URI carries the context path in front: the
                // path /admin/report gives /shop/admin/report, while getContextPath gives /shop.
                case "getRequestURI": return CONTEXT_PATH + path;
                case "getContextPath": return CONTEXT_PATH;
                case "isSecure": return secure;
                case "toString": return method + " " + CONTEXT_PATH + path;
                default: return null;
                }
            });
    }

    /**
     * The web application "shop": roles manager and employee; ReportServlet refers to manager as
     * "boss"; one security constraint at each index, with one web resource collection each.
     */
    private static class WebApp implements IWebAppConfiguration {
        private static final String[] ROLES = { "manager", "employee" };
        private static final String[] SERVLETS = { "ReportServlet" };
        /**
         * PATTERNS, AUTH_ROLES, TRANSPORT and METHODS are read at the same constraint index, so
         * all four must keep five entries. getSecurityConstraintsSize counts PATTERNS only.
         */
        private static final String[][] PATTERNS = { { "/admin/*" }, { "/private/*" }, { "/staff/*" }, { "/catalog/*" }, { "*.pdf" } };
        private static final String[][] AUTH_ROLES = { { "manager" }, {}, { "*" }, null, { "employee" } };
        private static final String[] TRANSPORT = { "CONFIDENTIAL", null, null, null, null };
        private static final String[][] METHODS = { null, null, null, { "GET", "HEAD" }, null };

        private final HttpServletRequest request;

        WebApp(HttpServletRequest request) {
            this.request = request;
        }

        public HttpServletRequest getRequest() { return request; }
        public String getContextID() { return "shop"; }
        public int getServletsSize() { return SERVLETS.length; }
        public String[] getServletNames() { return SERVLETS; }
        /**
         * Each servlet index has one role reference, boss linked to manager, whatever index is
         * passed.
         */
        public int getRoleReferenceSize(int servlet) { return 1; }
        public String getRoleReferenceName(int servlet, int roleRef) { return "boss"; }
        public String getRoleReferenceLink(int servlet, int roleRef) { return "manager"; }
        public int getSecurityRolesSize() { return ROLES.length; }
        public String[] getSecurityRoles() { return ROLES; }
        public int getSecurityConstraintsSize() { return PATTERNS.length; }
        public String[] getAuthConstraintRoles(int constraint) { return AUTH_ROLES[constraint]; }
        public String getTransportGuarantee(int constraint) { return TRANSPORT[constraint]; }
        public int getWebResourceCollectionSize(int constraint) { return 1; }
        public String[] getHttpMethods(int constraint, int collection) { return METHODS[constraint]; }
        public String[] getUrlPatterns(int constraint, int collection) { return PATTERNS[constraint]; }
    }
}

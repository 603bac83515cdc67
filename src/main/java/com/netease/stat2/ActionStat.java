/*
 * Describes one statistics event for a single action, turning Action and Product constants into
 * the string names sent in a report; the product is fixed regardless of action.
 */
package com.netease.stat2;

public class ActionStat extends StatBase {

    /**
     * Chosen at construction and turned into the report's method name by getAction.
     */
    private Action action;

    public ActionStat(Action action) {
        super();
        this.action = action;
    }

    /**
     * Returns null for any constant without a case; a null argument throws NullPointerException at
     * the switch.
     */
    public static String productName(Product product) {
        String name = null;
        switch (product) {
            case ERPMMS:
                name = "RPMMS";
                break;
            case EPRIS:
                name = "PRIS";
                break;
            case ENBA:
                name = "NBA";
                break;
            case EMBlog:
                name = "MBlog";
                break;
            case EBlog:
                name = "Blog";
                break;
            case EDrMicro:
                name = "DrMicro";
                break;
            default:
                break;
        }
        return name;
    }

    /**
     * Returns null only for a constant lacking a case; each of the nine current constants has one.
     */
    public static String actionName(Action action) {
        String name = null;
        switch (action) {
            case EInstall:
                name = "install";
                break;
            case EUninstall:
                name = "uninstall";
                break;
            case EAutoUpdate:
                name = "autoupdate";
                break;
            case ELogin:
                name = "login";
                break;
            case ELogout:
                name = "logout";
                break;
            case ESignup:
                name = "signup";
                break;
            case EOpen:
                name = "open";
                break;
            case EOpenMid:
                name = "openmid";
                break;
            case EOpenLink:
                name = "openlink";
                break;
            default:
                break;
        }
        return name;
    }

    @Override
    public String getAction() {
        return actionName(action);
    }

    /**
     * The product is always PRIS here, whatever action this stat carries.
     */
    @Override
    public String getProduct() {
        return productName(Product.EPRIS);
    }

}

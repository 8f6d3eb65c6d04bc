/*
 * Turns a request to create a component of a chosen type into a redirect to the page that creates
 * it. The numeric family picks the route. Family 0 goes straight to the advanced editor. Families
 * 1 and 2 are recast as the system container type and then share family 3's logic. That logic
 * sends browsable types to the browse-create page, and otherwise builds the type's component to
 * choose between the advanced editor for simple components and the composite editor.
 */
package com.ellebex.rolloutexpress.ui.web.compx.types;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentType;
import com.ellebex.rolloutexpress.ui.web.LoggedOnServlet;
import com.ellebex.rolloutexpress.ui.web.ParameterConstants;
import com.ellebex.rolloutexpress.ui.web.UriUtil;
import com.ellebex.rolloutexpress.ui.web.Util;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ComponentTypeRouterAction extends LoggedOnServlet
                                       implements ParameterConstants {

    public void executeServlet( HttpServletRequest request,
                                HttpServletResponse response )
        throws EllebexException, IOException {

        String type = assertGetParam(request,"componentType");
        // Integer.parseInt throws NumberFormatException when family is not a whole number, such as
        // "two", before any URI is built.
        int family = Integer.parseInt(assertGetParam(request,"family"));
        // Name, label and description are URL-encoded once here and passed unchanged to whichever
        // URI builder is chosen below.
        String name = Util.encodeURL(assertGetParam(request,"name"));
        String label = Util.encodeURL(assertGetParam(request,"label"));
        String descript = Util.encodeURL(assertGetParam(request,"description"));
        // Type stays unencoded because families 1 and 2 may replace it, and family 3 passes the
        // raw value to the browsable check and to ComponentType.create; each URI builder call
        // encodes it itself.
        String uri = null;
        switch (family) {
            case 0 : {
                uri = UriUtil.componentAdvancedEditCreateURI(name, 
                                                             Util.encodeURL(type),
                                                             label,
                                                             descript);
                break;
            }
            case 1 :
            case 2 : {
                //containers are created as the system container type
                type = "system#container";
            }
            // Cases 1 and 2 have no break, so after the type is replaced they run this block too;
            // for those families the browsable check is made against "system#container", not the
            // requested type.
            case 3 : {
                if (ComponentTypesListBean.isBrowsableComponentType(type)) {
                    uri = UriUtil.componentBrowseCreateURI(name, 
                                                           Util.encodeURL(type),
                                                           label,
                                                           descript);
                } else {
                    //System type determine action  programmatically
                    ComponentType ct = ComponentType.create(type);
                    Component c = ct.getComponent();
                    // The choice rests on the component a fresh instance of the type carries:
                    // simple components go to the advanced editor, anything else to the composite
                    // editor.
                    if (c.isSimpleComponent()) { //script like
                        uri = UriUtil.componentAdvancedEditCreateURI(name,
                                                                     
                                                                     Util.encodeURL(type),
                                                                     label,
                                                                     descript);
                    } else { //to composite edit
                        uri = UriUtil.componentCompositeCreateURI(name,
                                                                  
                                                                  Util.encodeURL(type),
                                                                  
                                                                  label,
                                                                  descript);
                    }
                }
                break;
            }
        }
        response.sendRedirect(uri);
    }
}

/*
 * Gives controllers of modal detail views helpers that publish boolean flags into the ViewContext,
 * so the parent page refreshes and, if asked, closes the modal.
 */
package io.zalrito.blueprint.controllers;

import io.vertigo.ui.core.ViewContext;
import io.vertigo.ui.core.ViewContextKey;
import io.vertigo.ui.impl.springmvc.controller.AbstractVSpringMvcController;
import io.vertigo.ui.impl.springmvc.util.UiRequestUtil;

public class AbstractDetailModaleController extends AbstractVSpringMvcController {
    /**
     * Both flags are published only as true and are never reset in this class.
     */
    protected static final ViewContextKey<Boolean> parentNeedRefresh = ViewContextKey.of("parentNeedRefresh");

    //----
    protected static final ViewContextKey<Boolean> parentCloseModale = ViewContextKey.of("parentCloseModale");

    protected void refreshParent(final ViewContext viewContext) {
        //demande le rafraîchissement du parent
        viewContext.publishRef(parentNeedRefresh, true);
    }

    protected void refreshParentAndCloseModale(final ViewContext viewContext) {
        viewContext.publishRef(parentCloseModale, true);

        //demande le rafraîchissement du parent, les messages sont conservés pour la requête suivante
        viewContext.publishRef(parentNeedRefresh, true);
        // Messages are kept for the next request, so they are still shown after the parent
        // reloads.
        UiRequestUtil.delayUiMessageStack();
    }
}

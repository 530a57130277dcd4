/*
 * Handles the /error endpoints. It reads the servlet error attributes, unwraps a nested servlet
 * exception, maps the status code to a French title and to detail HTML, and logs the error. It
 * then tags the current analytics tracer and returns either the UiMessageStack, for JSON requests,
 * or the error/errorPage view with its model. The /500, /404 and /403 mappings all delegate to
 * handleError, so the page's content comes from the status attribute and not from the path.
 */
package io.zalrito.blueprint.controllers;

import io.vertigo.core.analytics.AnalyticsManager;
import io.vertigo.core.node.Node;
import io.vertigo.ui.impl.springmvc.util.UiRequestUtil;
import io.vertigo.vega.webservice.validation.UiMessageStack;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.DispatcherServlet;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.util.NestedServletException;

@Controller
@RequestMapping("/error")
public class ErrorsController {

    private static final Logger LOG = LogManager.getLogger(ErrorsController.class);

    /**
     * HttpServletResponse has no constant for 422, so it is defined here for the switch.
     */
    private static final int SC_UNPROCESSABLE_ENTITY = 422;

    @ResponseBody
    @RequestMapping(path = { "/500", "/500/" })
    public Object handleError500(final HttpServletRequest request, final HttpServletResponse response) {
        // The 500 in the path is not used: handleError takes the status from the request
        // attribute.
        return handleError(request, response);

    }

    @ResponseBody
    @RequestMapping(path = { "/404", "/404/" })
    public Object handleError404(final HttpServletRequest request, final HttpServletResponse response) {
        return handleError(request, response);
    }

    @ResponseBody
    @RequestMapping(path = { "/403", "/403/" })
    public Object handleError403(final HttpServletRequest request, final HttpServletResponse response) {
        return handleError(request, response);
    }

    @ResponseBody
    @RequestMapping(path = { "", "/" })
    public Object handleError(final HttpServletRequest request, final HttpServletResponse response) {
        //On garde la stacktrace brute dans les logs
        Object errorException = request.getAttribute("jakarta.servlet.error.exception"); //peut être une RuntimeException ou une NestedServletException
        // When the container set no error exception, the exception that Spring's DispatcherServlet
        // stored on the request is used.
        if (errorException == null) {
            //Sinon l'exception est portée par l'attribut du DispatcherServlet
            errorException = request.getAttribute(DispatcherServlet.EXCEPTION_ATTRIBUTE);
            request.removeAttribute(DispatcherServlet.EXCEPTION_ATTRIBUTE);
        }
        final Object errorRequestMethod = request.getMethod();
        final Object errorRequestUriObj = request.getAttribute("jakarta.servlet.error.request_uri");
        // A missing URI becomes the text "null", which matches no back-office prefix, so such
        // errors are treated as front office.
        final String errorRequestUri = (errorRequestUriObj != null) ? errorRequestUriObj.toString() : "null";
        final Object errorStatus = request.getAttribute("jakarta.servlet.error.status_code");
        final Object errorMessage = request.getAttribute("jakarta.servlet.error.message");

        //Les pages hors back-office sont considérées comme front-office
        final boolean frontOffice = !(errorRequestUri.startsWith("/rdvpref/tableauDeBord") || errorRequestUri.startsWith("/rdvpref/planning")
                || errorRequestUri.startsWith("/rdvpref/referentiel")
                || errorRequestUri.startsWith("/rdvpref/gestion")
                || errorRequestUri.startsWith("/rdvpref/structure"));

        // Without a status attribute these defaults stay: the code is "XXX" and the title and
        // details are empty.
        String errorCode = "XXX";
        String errorMsg = "";
        String errorDetailHtml = "";
        String errorSubDetailHtml = "";
        // The secure detail starts as the servlet error message and is then overwritten, or
        // blanked per status.
        String errorDetailSecure = (errorMessage != null) ? String.valueOf(errorMessage) : "";
        if (errorException instanceof NestedServletException) {
            // The root cause replaces the wrapper, so the stack trace in the log and the shown
            // message point to the underlying error.
            errorException = ((NestedServletException) errorException).getRootCause();
            errorDetailSecure = ((Throwable) errorException).getMessage(); //sans préfixe NestedServletException
        } else if (errorException instanceof ServletException) {
            errorDetailSecure = ((ServletException) errorException).getMessage(); //sans préfixe ServletException
        }

        // -1 marks "no status", so neither the 500 logging branch nor the switch applies.
        int httpErrorCode = -1;
        final String goBackButton = frontOffice
                ? "<button id=\"backButton\" class=\"denied__link\">Ecran précédent</button>"
                : "<a class=\"denied__link\" href=\"/rdvpref/tableauDeBord/\">Tableau de bord</a>";

        if (errorStatus != null) {
            // The status attribute is parsed from its text form, and a non-numeric value makes
            // parseInt throw.
            httpErrorCode = Integer.parseInt(errorStatus.toString());

            errorCode = String.valueOf(httpErrorCode);
            // Statuses 400 and 404 blank the secure detail, and so does 403 in both of its
            // branches, although the inactive-account branch first moves the message into the
            // HTML. Statuses 401, 422 and 500 keep it, and any other status gets its numeric code
            // with an empty title.
            switch (httpErrorCode) {
                case HttpServletResponse.SC_BAD_REQUEST -> {
                    errorMsg = "Requête incorrecte";
                    errorDetailHtml = "La requête reçue est incorrecte.<br/>";
                    errorSubDetailHtml = "Pour accéder à la prise de rendez-vous en préfecture, veuillez sélectionner votre démarche sur le site des services de l'Etat de votre département.</br>" + goBackButton;
                    errorDetailSecure = ""; // masqué
                }
                case HttpServletResponse.SC_UNAUTHORIZED -> {
                    errorMsg = "Session expirée";
                    errorDetailHtml = "Vérifiez que vous êtes correctement connecté.";
                    errorSubDetailHtml = goBackButton;
                }
                case HttpServletResponse.SC_FORBIDDEN -> {
                    // A 403 whose message contains "pas encore activ" shows that message itself as
                    // the detail HTML instead of the generic authorization text.
                    if (errorDetailSecure.contains("pas encore activ")) {
                        errorMsg = "Compte\u00a0inactif";
                        errorDetailHtml = errorDetailSecure;
                        errorDetailSecure = ""; // masqué
                    } else {
                        errorMsg = "Vous n'avez pas les autorisations nécessaires";
                        errorDetailHtml = "Vérifiez que vous êtes correctement connecté.";
                        errorSubDetailHtml = goBackButton;
                        errorDetailSecure = ""; // masqué
                    }
                }
                case HttpServletResponse.SC_NOT_FOUND -> {
                    errorMsg = "Page non trouvée";
                    errorDetailHtml = "La page que vous cherchez est introuvable. Excusez-nous pour la gêne occasionnée.<br/>";
                    errorSubDetailHtml = "Pour accéder à la prise de rendez-vous en préfecture, veuillez sélectionner votre démarche sur le site des services de l'Etat de votre département.</br>" + goBackButton;
                    errorDetailSecure = ""; // masqué
                }
                case SC_UNPROCESSABLE_ENTITY -> {
                    errorMsg = "Saisie incorrecte";
                    errorDetailHtml = "Une partie des données saisies est incorrecte.<br/>Veuillez reéssayer<br/>";
                    errorSubDetailHtml = goBackButton;
                }
                case HttpServletResponse.SC_INTERNAL_SERVER_ERROR -> {
                    errorMsg = "Erreur serveur";
                    errorDetailHtml = "Nous mettons tout en oeuvre pour rendre le service disponible.<br/>Veuillez revenir plus tard.";
                }
                default -> {
                    // pas de message spécifique
                }
            }
        }

        // Only a 500 is logged at error level with the exception's stack trace; every other case
        // is logged at info level without it.
        if (httpErrorCode == HttpServletResponse.SC_INTERNAL_SERVER_ERROR) {
            //il y a une stacktrace à ajouter au message
            LOG.error("errorPage {} from {} {} {}", errorStatus, errorRequestMethod, errorRequestUri, errorMessage, errorException);
        } else if (LOG.isInfoEnabled()) {
            LOG.info("errorPage {} from {} {} {}", errorStatus, errorRequestMethod, errorRequestUri, errorMessage);
        }

        // The AnalyticsManager is looked up from the running Node on each error.
        final AnalyticsManager analyticsManager = Node.getNode().getComponentSpace().resolve(AnalyticsManager.class);
        // These copies are effectively final, so the lambda below can capture them.
        final String analyticsErrorCode = errorCode;
        final String analyticsErrorMsg = errorMsg;
        // getMessage on the unwrapped exception can return null, so the metadata falls back to an
        // empty string.
        final String analyticsErrorDetailSecure = (errorDetailSecure != null) ? errorDetailSecure : "";
        // When no tracer is active, the Optional is empty and nothing is tagged.
        analyticsManager.getCurrentTracer().ifPresent(tracer -> tracer.setTag("errorCode",
                analyticsErrorCode).setTag("errorMsg", analyticsErrorMsg).setMetadata("errorDetailSecure",
                analyticsErrorDetailSecure).setMetadata("errorRequestUri", errorRequestMethod + " " + errorRequestUri));

        // For JSON requests, @ResponseBody serializes the message stack: a 404 yields one entry,
        // "404 Page non trouvée", because its secure detail was blanked.
        if (UiRequestUtil.isJsonRequest(request)) {
            final UiMessageStack uiMessageStack = UiRequestUtil.obtainCurrentUiMessageStack();
            uiMessageStack.error(errorCode + " " + errorMsg);
            if (errorDetailSecure != null && !errorDetailSecure.isBlank()) {
                uiMessageStack.error(errorDetailSecure);
            }
            return uiMessageStack;
        }

        // Otherwise the view error/errorPage gets five model entries, two of which carry raw HTML
        // such as the back button or link.
        final ModelAndView errorPage = new ModelAndView("error/errorPage");
        errorPage.addObject("errorCode", errorCode);
        errorPage.addObject("errorMsg", errorMsg);
        errorPage.addObject("errorDetailSecure", errorDetailSecure);
        errorPage.addObject("errorDetailHtml", errorDetailHtml);
        errorPage.addObject("errorSubDetailHtml", errorSubDetailHtml);
        return errorPage;
    }

}

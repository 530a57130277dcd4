package io.zalrito.blueprint.users.services;

import com.nimbusds.openid.connect.sdk.token.OIDCTokens;

import io.zalrito.blueprint.users.ZalritoAppUserSession;
import io.zalrito.blueprint.users.definitions.BpRoleDefinition;
import io.zalrito.blueprint.users.definitions.SecurityKeyDefinition;
import io.zalrito.blueprint.users.definitions.SecurityKeys;
import io.zalrito.blueprint.users.domain.BpMission;
import io.zalrito.blueprint.users.domain.BpMissionDisplay;
import io.zalrito.blueprint.users.domain.BpPerson;
import io.vertigo.account.account.Account;
import io.vertigo.account.authentication.AuthenticationManager;
import io.vertigo.account.authorization.AuthorizationManager;
import io.vertigo.account.authorization.UserAuthorizations;
import io.vertigo.account.authorization.VSecurityException;
import io.vertigo.account.authorization.definitions.Role;
import io.vertigo.account.impl.authentication.UsernameAuthenticationToken;
import io.vertigo.account.security.VSecurityManager;
import io.vertigo.commons.eventbus.EventBusManager;
import io.vertigo.commons.transaction.Transactional;
import io.vertigo.connectors.oidc.OIDCDeploymentConnector;
import io.vertigo.core.lang.Assertion;
import io.vertigo.core.lang.VUserException;
import io.vertigo.core.lang.WrappedException;
import io.vertigo.core.locale.LocaleMessageText;
import io.vertigo.core.node.Node;
import io.vertigo.core.node.component.Component;
import io.vertigo.datamodel.data.model.DtList;
import io.vertigo.datamodel.data.util.DataModelUtil;
import io.vertigo.datamodel.smarttype.SmartTypeManager;
import io.vertigo.datamodel.smarttype.definitions.FormatterException;
import io.vertigo.datamodel.smarttype.definitions.SmartTypeDefinition;
import io.vertigo.vega.plugins.authentication.oidc.OIDCAppLoginHandler;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.io.Serializable;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

/**
 * Authentication services
 *
 */
@Transactional
public class BpLoginServices implements OIDCAppLoginHandler, Component {

    @Inject
    private AuthenticationManager authenticationManager;
    @Inject
    private VSecurityManager securityManager;
    @Inject
    private AuthorizationManager authorizationManager;
    @Inject
    private BpPersonLoginServices personServices;
    @Inject
    private BpMissionServices missionServices;
    @Inject
    Optional<OIDCDeploymentConnector> keycloakDeploymentConnectorOpt;
    @Inject
    private SmartTypeManager smartTypeManager;
    @Inject
    private EventBusManager eventBusManager;

    @Override
    public String doLogin(HttpServletRequest request, Map<String, Object> claims, OIDCTokens oidcTokens, Optional<String> requestedUrl) {
        // Only runs the login when the session is not authenticated yet; an authenticated user
        // goes straight to the requested url.
        if (!isAuthenticated()) {
            Optional<String> redirectUrlOpt = loginWithPrincipal(claims, oidcTokens);
            if (redirectUrlOpt.isPresent()) {
                return redirectUrlOpt.get();
            }

        }
        // Falls back to "/home" when no url was requested.
        return requestedUrl.orElse("/home");
    }

    @Override
    public Optional<String> doLogout(HttpServletRequest request) {
        return Optional.of("/");
    }

    /**
     * Method used in development for testing purpose.
     * It performs a login as the provided user, without any authentication.
     *
     * @param login user login
     */
    public void loginWithLogin(String login) {
        // Local login is refused by assertion whenever an OIDC connector is configured.
        Assertion.check().isTrue(keycloakDeploymentConnectorOpt.isEmpty(), "Cannot login with local authentication when keycloak is enabled");

        Optional<Account> loggedAccount = authenticationManager.login(new UsernameAuthenticationToken(login));
        if (!loggedAccount.isPresent()) {
            throw new VUserException("Logininvalid");
        }
        final Account account = loggedAccount.get();
        // The account id is a string parsed as a Long; a non-numeric id throws
        // NumberFormatException.
        final BpPerson person = personServices.getLoggedPerson(Long.valueOf(account.getId()));

        final DtList<BpMissionDisplay> availableMissions = missionServices.getMissionsByPerId(person.getPerId());
        getUserSession().setLoggedPerson(person);
        getUserSession().setAvailableMissions(availableMissions);
        // Default profile is first profile
        changeToFirstMission(availableMissions);
    }

    /**
     * Perform login with principal, using the functional id (or the email if absent) as uniq id for
     * login authentication. If the user is not yet registered, it creates an inactive account.
     * An inactive user is redirected to the first login page, unless he is the first user,
     * who is then activated as super administrator.
     * <p>
     * Returns redirect url if the user has to be redirected to the first login page.
     */
    private Optional<String> loginWithPrincipal(Map<String, Object> claims, OIDCTokens oidcTokens) {
        String email = (String) claims.get("email");
        String functionalId = (String) claims.get("functional_id");
        // The functional id wins over the email; when both claims are absent the login token is
        // null.
        String authToken = Optional.ofNullable(functionalId).orElse(email);
        String firstName = (String) claims.get("given_name");
        String lastName = (String) claims.get("family_name");
        String phoneNumber = (String) claims.get("phone_number");

        //Try to login with principal->if failure, create an account and try to login
        final Account loggedAccount = authenticationManager.login(new UsernameAuthenticationToken(authToken))
                .orElseGet(() -> {
                    final BpPerson newPerson = new BpPerson();
                    newPerson.setAuthToken(authToken);
                    newPerson.setEmail(email);
                    newPerson.setFunctionalId(functionalId);
                    newPerson.setFirstName(firstName);
                    newPerson.setLastName(lastName);
                    newPerson.setPhone(phoneNumber);
                    // New persons start inactive and go through the first-login page unless they
                    // turn out to be the first user.
                    newPerson.setActive(false);
                    personServices.createNewPerson(newPerson);
                    eventBusManager.post(new BpPersonEvent(BpPersonEvent.Type.CREATE, newPerson));
                    // The person now exists, so this second login is expected to succeed; if it
                    // does not, get() throws NoSuchElementException.
                    return authenticationManager.login(new UsernameAuthenticationToken(authToken)).get();
                });

        final BpPerson person = personServices.getLoggedPerson(Long.valueOf(loggedAccount.getId()));
        getUserSession().setLoggedPerson(person);
        if (!person.getActive()) {
            // An inactive user who is not the first one gets an empty profile and no missions, so
            // no role or security key is set before the redirect.
            if (!personServices.isFirstUser()) {
                getUserSession().setCurrentProfile(new BpMissionDisplay());
                getUserSession().setAvailableMissions(new DtList<>(BpMissionDisplay.class));
                return Optional.of("/bp/first-login/");
            } else {
                // The first and unique user is an admin
                final BpMission firstAdminMission = new BpMission();
                firstAdminMission.person().set(person);
                firstAdminMission.setSecurityKeys(new SecurityKeys());
                // The first user gets the super admin role with no security keys, and is saved as
                // active before the mission is created.
                firstAdminMission.setRolCd("BpRSuperAdmin");
                person.setActive(true);
                personServices.savePerson(person);
                missionServices.createMission(firstAdminMission);
            }
        }

        // Read after activation, so a super admin mission created just above is part of the list.
        final DtList<BpMissionDisplay> availableProfiles = missionServices.getMissionsByPerId(person.getPerId());
        getUserSession().setAvailableMissions(availableProfiles);
        // Default profile is first mission
        changeToFirstMission(availableProfiles);
        return Optional.empty();
    }

    /**
     * Returns url to redirect when logged out. If OIDC authentication is used,
     * redirects to the OIDC logout url, otherwise the http session is invalidated.
     *
     * @param httpSession actual http session
     * @return url to redirect
     */
    public String logout(HttpSession httpSession) {
        if (keycloakDeploymentConnectorOpt.isPresent()) {
            // With OIDC the http session is left alone here and the OIDC logout url takes over.
            return "/OIDC/logout";
        } else {
            httpSession.invalidate();
            return "/";
        }
    }

    /**
     * Get user's available profiles.
     *
     * @return available profiles
     */
    public DtList<BpMissionDisplay> getAvailableMissions() {
        return getUserSession().getAvailableMissions();
    }

    /**
     * Log as the selected mission. Its id should be inside the available missions.
     *
     * @param misId selected mission id
     * @return the selected mission
     */
    public BpMissionDisplay changeMission(long misId) {
        // Get mission
        BpMissionDisplay activeMission = getUserSession().getAvailableMissions().stream()
                .filter(m -> m.getMisId() == misId).findFirst().get();
        // Reached only when misId is among the available missions; otherwise the lookup above
        // throws NoSuchElementException before the session changes.
        getUserSession().setCurrentProfile(activeMission);

        BpMission mission = missionServices.get(misId);
        updateUserAuthorizations(mission);

        // Added after updateUserAuthorizations because it clears every security key; doing it
        // first would lose this key.
        authorizationManager.obtainUserAuthorizations()
                .withSecurityKeys("ovoCurrentUserId", getUserSession().getLoggedPerson().getPerId());

        return activeMission;
    }

    /**
     * Log as the first of the available missions, or with no active mission when there is none.
     *
     * @param availableMissions the person's missions
     */
    private void changeToFirstMission(final DtList<BpMissionDisplay> availableMissions) {
        if (availableMissions.isEmpty()) {
            getUserSession().setCurrentProfile(new BpMissionDisplay());
        } else {
            // The first mission in the order the DAO returns becomes the default.
            changeMission(availableMissions.get(0).getMisId());
        }
    }

    /**
     * Take the authorizations of a mission (access the data on behalf of the mission's person).
     *
     * @param misId the mission to impersonate
     */
    public void impersonate(long misId) {
        // Unlike changeMission, this does not change the current profile or add the
        // ovoCurrentUserId key.
        BpMission mission = missionServices.get(misId);
        updateUserAuthorizations(mission);

    }

    private void updateUserAuthorizations(BpMission mission) {
        // The mission's role code must name an existing definition.
        Assertion.check().isTrue(Node.getNode().getDefinitionSpace().contains(mission.getRolCd()), "Cannot impersonate a non exising role");
        // For "BpRSuperAdmin" this resolves the BpRoleDefinition under the full code and the Role
        // "RSuperAdmin".
        final BpRoleDefinition bpRole = Node.getNode().getDefinitionSpace().resolve(mission.getRolCd(), BpRoleDefinition.class);
        // The role name is the mission role code without its 2-character prefix
        Role role = Node.getNode().getDefinitionSpace().resolve(mission.getRolCd().substring(2), Role.class);
        // Two security keys with the same name make toMap throw IllegalStateException.
        Map<String, SmartTypeDefinition> keySmartTypeMap = bpRole.getSecurityKeys().stream()
                .collect(Collectors.toMap(SecurityKeyDefinition::name, securityKeyDefinition ->
                        Node.getNode().getDefinitionSpace().resolve(securityKeyDefinition.smartTypeName(), SmartTypeDefinition.class)));

        // Roles and keys of the previous mission are cleared first so none of them stay after the
        // switch.
        UserAuthorizations userAuthorizations = authorizationManager.obtainUserAuthorizations()
                .clearRoles()
                .clearSecurityKeys()
                .addRole(role);

        mission.getSecurityKeys().entrySet()
                .forEach(entry -> entry.getValue().forEach(keyValue -> {
                    try {
                        // A mission key that the role does not declare gives null here and fails
                        // with a NullPointerException.
                        SmartTypeDefinition keySmartType = keySmartTypeMap.get(entry.getKey());
                        // For a data-type key the stored value is the referenced entity's id, so
                        // it is parsed with that id field's smart type.
                        SmartTypeDefinition valueSmartType = keySmartType.getScope().isDataType() ?
                                DataModelUtil.findDataDefinition(keySmartType.getJavaClass())
                                        .getIdField().get().smartTypeDefinition() :
                                keySmartType;
                        userAuthorizations.withSecurityKeys(entry.getKey(), (Serializable) smartTypeManager.stringToValue(valueSmartType, keyValue.value()));
                    } catch (FormatterException e) {
                        // A value that cannot be parsed aborts the update after roles and keys
                        // were already cleared.
                        throw WrappedException.wrap(e);
                    }
                }));
    }

    /**
     * Returns current active profile, which is in user session.
     *
     * @return active profile
     */
    public BpMissionDisplay getActiveMission() {
        return getUserSession().getCurrentProfile();
    }

    /**
     * Checks if a user session is authenticated
     *
     * @return true is authenticated
     */
    public boolean isAuthenticated() {
        final Optional<ZalritoAppUserSession> userSession = securityManager.getCurrentUserSession();
        // No session at all counts as not authenticated.
        return userSession.isEmpty() ? false : userSession.get().isAuthenticated();
    }

    /**
     * Returns logged in person
     *
     * @return person
     */
    public BpPerson getLoggedPerson() {
        return getUserSession().getLoggedPerson();
    }

    private ZalritoAppUserSession getUserSession() {
        // Every caller of this fails with VSecurityException when there is no current session.
        return (ZalritoAppUserSession) securityManager.getCurrentUserSession()
                .orElseThrow(() -> new VSecurityException(LocaleMessageText.of("No active session found")));
    }

}

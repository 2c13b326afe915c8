/*
 * Sealed set of seven failures on GenericException, so a when over MppException can be exhaustive.
 * Every case defaults its message, its messageId and a new RuntimeException cause, so any of them
 * can be thrown with no arguments. Default arguments are evaluated at the call, so that cause's
 * stack trace records where the exception was built. The default messageIds all differ, so a
 * handler can map a failure by id alone.
 */
package com.elnoro.phoenix.ema.exception.mpp

import com.elnoro.phoenix.ema.exception.GenericException

/**
 * Unlike ApiException and ConfigException, the message here is non-nullable, so null cannot be
 * passed through.
 */
sealed class MppException(message: String, messageId: String, throwable: Throwable) : GenericException(message, messageId, throwable) {

    class NoConfigException(
            message: String = "No Server Config Data",
            messageId: String = "mpp_error_detected",
            throwable: Throwable = RuntimeException()
    ) : MppException(message, messageId, throwable)

    class AuthenticateWithEmailAndPasswordException(
            message: String = "Error when authenticating with email and password",
            messageId: String = "authenticate_with_email_and_password_exception",
            throwable: Throwable = RuntimeException()
    ) : MppException(message, messageId, throwable)

    class ForbiddenAccessException(
            message: String = "Forbidden access to resource",
            messageId: String = "mpp_forbidden_access",
            throwable: Throwable = RuntimeException()
    ) : MppException(message, messageId, throwable)

    class NoSubscriptionsForUserException(
            message: String = "No subscription found for user",
            messageId: String = "mpp_no_subscriptions_found",
            throwable: Throwable = RuntimeException()
    ) : MppException(message, messageId, throwable)

    class NoEntitlementsForUserException(
            message: String = "No entitlements found for user",
            messageId: String = "mpp_no_entitlements_found",
            throwable: Throwable = RuntimeException()
    ) : MppException(message, messageId, throwable)

    /**
     * Kept separate from NoEntitlementsForUserException with its own messageId, so the two cases
     * stay distinguishable.
     */
    class NoEEditionEntitlementForUserException(
            message: String = "No eEdition entitlements found for user",
            messageId: String = "mpp_no_eedition_entitlements_found",
            throwable: Throwable = RuntimeException()
    ) : MppException(message, messageId, throwable)

    class ErrorGeneratingJWTException(
        message: String = "Error Generating JWT",
        messageId: String = "mpp_error_generating_jwt",
        throwable: Throwable = RuntimeException()
    ) : MppException(message, messageId, throwable)

}

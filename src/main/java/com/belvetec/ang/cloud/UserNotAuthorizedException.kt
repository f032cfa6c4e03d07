/*
 * Message-only exception, told apart from other failures by its type.
 */
package com.belvetec.ang.cloud

class UserNotAuthorizedException(message: String) : Exception(message)

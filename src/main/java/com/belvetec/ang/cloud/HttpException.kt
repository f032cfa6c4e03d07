/*
 * Carries an error message together with the ProblemDetail that explains it.
 */
package com.belvetec.ang.cloud

data class HttpException(override val message: String,val problemDetail: ProblemDetail): Exception(message){
}

/*
 * Checked IOException subtype that the converter throws for responses whose status is "error".
 */
package com.alvovio.app.rest.exceptions;

import java.io.IOException;

public class RestErrorException extends IOException {
}

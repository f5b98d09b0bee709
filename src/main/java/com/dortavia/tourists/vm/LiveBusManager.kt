/*
 * Declares a singleton object with no members in this package.
 */
package com.dortavia.tourists.vm

object LiveBusManager {

}

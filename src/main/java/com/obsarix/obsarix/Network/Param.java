/*
 * Empty abstract base, so PostBody.params can hold any of PostBody's parameter classes.
 */
package com.obsarix.obsarix.Network;

abstract class Param {

}

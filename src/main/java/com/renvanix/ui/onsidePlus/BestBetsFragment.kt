/*
 * Declares BestBetsFragment as an empty class with no body, supertype or members.
 */
package com.renvanix.ui.onsidePlus

class BestBetsFragment

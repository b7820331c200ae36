/*
 * Declares GridItem, an entity class with no fields, methods or behavior of its own.
 */
package com.welvador.automagazine.entity;

public class GridItem {
}

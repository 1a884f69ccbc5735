/*
 * Declares an empty public class with no fields or methods of its own.
 */
package com.dallalix.krtcdemo;

public class DataBindingTriggerClass {
}

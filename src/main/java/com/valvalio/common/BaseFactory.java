package com.valvalio.common;

/**
 * Base of the framework's factories.
 */
public class BaseFactory
{
}

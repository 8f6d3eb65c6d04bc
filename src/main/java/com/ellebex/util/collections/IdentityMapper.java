package com.ellebex.util.collections;

/**
 * Implementation of the {@link Mapper} interface which
 * returns elements unchanged (see {@link MapperBase}).
 *
 */
public class IdentityMapper
    extends MapperBase 
{
}

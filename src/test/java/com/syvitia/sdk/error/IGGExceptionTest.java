/*
 * Unit tests for IGGException and IGGError: the none exception counts as not occurred, a mapped
 * exception carries its own code with the raw code as an underlying exception, and a business
 * error counts as occurred.
 */
package com.syvitia.sdk.error;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.syvitia.sdk.error.utils.IGGExceptionUtils;

import org.junit.Test;

public class IGGExceptionTest {

    @Test
    public void noneExceptionIsNotOccurred() {
        IGGException none = IGGException.noneException();
        assertTrue(none.isNone());
        assertFalse(none.isOccurred());
    }

    @Test
    public void mappedExceptionCarriesItsCodeAndTheRawCodeUnderneath() {
        // The integer raw code 200005 comes back as the underlying exception's code in string
        // form, "200005".
        IGGException fromInt = IGGExceptionUtils.instantiatedIGGException("110205", "10", 200005);
        assertTrue(fromInt.isOccurred());
        assertEquals("110205", fromInt.getCode());
        assertEquals("200005", fromInt.getUnderlyingException().getCode());

        IGGException raw = IGGException.exception("5001");
        IGGException mapped = IGGException.exception("110203", "20");
        // underlyingException attaches raw and returns the same mapped instance, which allows
        // chaining.
        assertSame(mapped, mapped.underlyingException(raw));
        assertSame(raw, mapped.getUnderlyingException());
    }

    @Test
    public void businessErrorIsOccurredAndNoneErrorIsNot() {
        assertTrue(IGGError.businessError(new Exception()).isOccurred());
        assertFalse(IGGError.noneError().isOccurred());
    }
}

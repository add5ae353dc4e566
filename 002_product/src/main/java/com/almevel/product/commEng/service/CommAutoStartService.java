/*
 * Declares an empty Spring service bean with no fields or methods.
 */
package com.almevel.product.commEng.service;

import org.springframework.stereotype.Service;

@Service
public class CommAutoStartService {
}

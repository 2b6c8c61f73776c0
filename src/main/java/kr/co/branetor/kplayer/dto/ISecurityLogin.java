/*
 * Empty interface with no members, so implementing it adds no methods.
 */
package kr.co.branetor.kplayer.dto;

public interface ISecurityLogin
{
}

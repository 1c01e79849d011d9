package com.galrira.knowledgefair2016;

/**
 * IntroActivity가 만들기만 하고 쓰지 않는 클래스.
 */
public class Triple
{
}

package com.qualator.megna;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SignInTest extends AppTest {

    @Test
    public void signInShowsWelcome() {
        Agent_Profile profile = signIn("amina@megna.test", "amina123");
        waitFor(() -> text(profile.getWindow().getDecorView(), R.id.textProjectName).startsWith("Welcome"));
        assertEquals("Welcome, Amina Njeri", text(profile.getWindow().getDecorView(), R.id.textProjectName));
    }
}

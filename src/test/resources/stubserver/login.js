application.gohome();
